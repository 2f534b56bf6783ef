/*
 * Reads the message part of a server reply. Under a root object found by a decoded key, it
 * collects numbered message blocks into ResponseStatus objects and records whether to proceed and
 * whether to clear the cache. Keys run userMessage, userMessage2, userMessage3 and so on. Reading
 * stops at the first empty message, which relies on getJsonString returning an empty string for
 * missing or null values. Subclasses call parseMessages and getJsonString on their own replies.
 */
package app.analytics;

import java.util.Vector;

import net.mprep.android.constants.PrepConstant;
import net.mprep.android.ds.ResponseStatus;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MessageResponseParser {
	
	/**
	 * Deltas added in turn to the first byte when decodeString builds the six-byte root key.
	 */
	private static final byte[] encodedBytes = new byte[] {
		1, -19, 19, 1, -2
	};
	
	private final String rootKey;
	
	private final String userMessageKey; //userMessage
	private final String userImageUrlKey;//userImageURL
	private final String msgUrlKey;//msgURL
	private final String msgBtnKey;//msgBtn
	private final String msgUrlTypeKey;//msgURLType
	private final String msgContentKey;//msgContent
	private final String proceedKey; //proceed
	private final String clearKey; //clear
	private final String clearAcKey; //clearac
	
	private boolean proceed=true; 
	private boolean clear=false;
	
    /**
     * Holds the first message block. It starts as an empty ResponseStatus, so it is not null after
     * construction even when no message is found.
     */
    ResponseStatus status;

	/**
	 * Every parsed block is appended in order. The list is not cleared between calls, so parsing
	 * twice accumulates both replies.
	 */
	Vector statusList; //responseStatus
	
	/**
	 * Default constructor inits the keys.
	 */
	public MessageResponseParser()
	{
		rootKey = decodeString(0,0,0);

		userMessageKey="userMessage";
		userImageUrlKey="userImageURL";
		msgUrlKey="msgURL";
		msgBtnKey="msgBtn";
		msgUrlTypeKey="msgURLType";
		msgContentKey="msgContent";
		proceedKey="proceed";
		clearKey="clear";
		clearAcKey="clearac";
        status=new ResponseStatus(); 
        statusList=new Vector();
	}
	
	public final void parseMessages(JSONObject json)
	{
        int count=1;
		try 
		{
			String tmpUerMsg="";
			String countStr="";
			String msgBtnTxt="";
			String msgContent="";
			String msgUrl="";
			String msgUrlType="";
			
			//extract root
			JSONObject root= (JSONObject)json.get(rootKey);    
			if(root!=null)
			{
				//proceed
				tmpUerMsg=getJsonString(root,userMessageKey);
				// proceed becomes false only when the proceed value is false in any letter case
				// and a userMessage is present; false with no message leaves it true.
				String tmpProceed = getJsonString(root,proceedKey).toUpperCase();
				if(tmpProceed.equals("FALSE")&&(!tmpUerMsg.equals("")))
					proceed=false;
				else proceed=true;
			do{
                ResponseStatus tempStatus=new ResponseStatus();                                
                
                tmpUerMsg=getJsonString(root,userMessageKey+countStr);
                tempStatus.setProceed(proceed);                
					
				if(!tmpUerMsg.equals(""))					
                {				
					tempStatus.setErrorMessage(tmpUerMsg);                 	        	   
					  		   
        	   msgUrl=getJsonString(root,msgUrlKey+countStr);					
        	   msgBtnTxt=getJsonString(root,msgBtnKey+countStr);  				   
        	   msgUrlType=getJsonString(root,msgUrlTypeKey+countStr); 				   
        	   msgContent=getJsonString(root,msgContentKey+countStr); 
        	   tempStatus.setAdsUrl(msgUrl);  	           			
        	   tempStatus.setAdsMsg(msgBtnTxt); 
        	   tempStatus.setAdsactionType(msgUrlType);
        	   tempStatus.setAdsContent(msgContent);      	           			
        			
        	   if(count==1)
        		   status=tempStatus;               	  	    	   
      		   // After the first block the suffix becomes 2, then 3, so the unsuffixed key is read
      		   // only once.
      		   count=count+1;
      		   countStr=count+"";
      		   if(count==1)
      		     countStr="";
                   
                   statusList.addElement(tempStatus);               
              }
              else break;
		    }while(true);
        //clear 
        String tmpClear=getJsonString(root,clearKey);
        // Any letter case of true sets clear and empties the shared PrepConstant.cache string.
        if(tmpClear.equalsIgnoreCase("true"))
        {
        	clear=true;
        	PrepConstant.cache="";            	                         
        } 
			}
        
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Returns the value's toString, so a number 5 gives 5. A JSON null, a lookup that throws
	 * JSONException, or a null result all give an empty string instead.
	 */
	protected final String getJsonString(JSONObject jsonObj,String key)
	{
		String returnJsonValue="";
		try 
		{
			Object value=jsonObj.get(key);
			returnJsonValue=value==JSONObject.NULL?"":value.toString();
		} catch (JSONException e) {
			returnJsonValue="";
		}	
		return returnJsonValue==null?"":returnJsonValue;
	}

	/**
	 * Produces six bytes: the first is key + 115, and each next adds encodedBytes[start] as start
	 * advances, so five entries are read. The String(byte[], int) constructor with high byte 0
	 * turns each byte into one character from 0 to 255.
	 */
	private static String decodeString(int shift, int start, int key)
	{
		int i = 0;
		byte[] decoded = new byte[6];
		int value = key + 115;
		byte bytes[] = encodedBytes;
		if (bytes == null)
		{
			 start++;
			 value = 6;
		}
		while (true)
		{
			decoded[i] = (byte) value;
			if (++i >= 6) 
				return new String(decoded, 0);
			value += bytes[start];
			start++;
		}
	}
}
