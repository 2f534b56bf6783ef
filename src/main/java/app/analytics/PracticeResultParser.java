/*
 * Turns a practice-result reply into a PracticeResult. After building a JSONObject from the text,
 * it takes a root node and lets the inherited parseMessages read messages from it. It then fills
 * the score, time and description fields and the answer list, and records an optional result
 * status. Errors in the required lookups leave parseResult as a JSONException, while an unreadable
 * answer entry is skipped on its own. Keys come from decodeString over encodedKeys.
 */
package app.analytics;

import java.util.Hashtable;
import java.util.Vector;

import net.mprep.android.ds.Answer;
import net.mprep.android.ds.PracticeResult;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public final class PracticeResultParser extends MessageResponseParser {

	private static final byte encodedKeys[] = new byte[]
        {
		3, 18, 6, 29, -5, 24, 8, 23, 15, -5, 
		33, 15, 12, 17, 31, 11, 8, 27, 19, 18, 
		-4, 27, -2, 26, 17, 1, -2, 26, 17, 1, 
		24, 20, 13, 9, 5, 15, 28, -2, -34, 15, 
		28, -2, -36, 18, -2, 28, 15, 3, 20, 13, 
		9, 9, 17, 16, 1, 25, 15, 28, -2, -35, 
		17, 30, 18, 10, 27, 19, 18, -4, 27, 5, 
		9, 17, 19, 18, 8, 25, 11, 24, 15, 18, 
		-2, 28, 15, 3, 20, 13, 16, -5, 22, 9, 
		12, 31, 3, 9, 35, -1, 23, 3, 27, 13, 
		18, -2, 28
        };
	
	private PracticeResult practiceResult;
	
	private final String resultKey;
	/**
	 * Replaced by a new table on each parse and keyed by question id. A repeated id keeps only the
	 * last answer here, while the answer list keeps both.
	 */
	public Hashtable<String, Answer> answerMap; 
	String resultStatus;



	/**
	 * Default Constructor
	 */
	public PracticeResultParser()
	{ 
		super();
		resultKey="r";
		practiceResult=new PracticeResult();
	}
	
	public final void parseResult(String result) throws org.json.me.JSONException
	{		
		JSONObject json= new JSONObject(result);
		
		JSONObject root = (JSONObject)json.get(decodeString(-5,52,3));
		//first parse msgs	
		parseMessages(root);
		JSONObject practiceResultNode = (JSONObject)root.get(decodeString(-5,22,9));		
		parsePracticeResult(practiceResultNode);
		JSONArray answerArray = (JSONArray)root.get(decodeString(-5,75,-9));			

		parseAnswers(answerArray);	
		
		// Reset first so that a status from an earlier parse does not remain when r or rs is
		// absent; any failure while reading it is swallowed.
		this.resultStatus=null;
		 try {
		this.resultStatus=((JSONObject)root.get("r")).get("rs").toString();
		 } catch(Exception e)
		 {
			 
		 }
	}

	private void parseAnswers(JSONArray answerArray) {
		Answer answer;
		JSONObject answerNode;
		Vector answerList=new Vector();	
		answerMap= new Hashtable<String, Answer>();
		for (int i=0; i<answerArray.myArrayList.size(); i++)
		{
			try {
				answerNode = (JSONObject)answerArray.get(i);
				answer = parseAnswer((JSONObject)answerNode.get(decodeString(-4,17,-9)));
				// Ad fields are read from the outer array entry, not from the nested answer
				// object.
				parseAdInfo(answer,(JSONObject)answerArray.get(i));
				answerList.addElement(answer);	
				answerMap.put(answer.getQuestionid(), answer);
			} catch (JSONException e1) {
			}		
		}
		practiceResult.setAnswerList(answerList);
	}

	private void parseAdInfo(Answer answer,JSONObject json) {
		answer.setAdimg(getJsonString(json,decodeString(-5,71,-9)));
		answer.setAdTxt(getJsonString(json,decodeString(-5,60,-9)));
		answer.setAdurl(getJsonString(json,decodeString(-5,13,-9)));
	}

	private Answer parseAnswer(JSONObject jsonNode) {
		Answer answer=new Answer();
		answer.setAnswerid(getJsonString(jsonNode,decodeString(-2,64,-9)));			
		answer.setDesciption(getJsonString(jsonNode,decodeString(-4,17,-9)));
		answer.setQuestion(getJsonString(jsonNode,decodeString(-2,79,7)));
		answer.setQuestionid(getJsonString(jsonNode,decodeString(0,43,7)));
		answer.setSubjectid(getJsonString(jsonNode,decodeString(-1,86,9)));			
		answer.setAnswerstatus(getJsonString(jsonNode,decodeString(-4,8,9)));			
		return answer;
	}

	private void parsePracticeResult(JSONObject json) {
		// The scored value is looked up with the same decoded key that parseResult used to find
		// this node.
		String scored=getJsonString(json,decodeString(-5,22,9));
		String total=getJsonString(json,decodeString(0,26,9));
		// Gives text such as 7 / 10; a missing part becomes empty, as in " / 10".
		String score = scored+" / "+total;
		practiceResult.setScore(score);
		practiceResult.setTime(getJsonString(json,decodeString(-1,0,10)));
		practiceResult.setDescription1(getJsonString(json,decodeString(-5,39,-6)));
		practiceResult.setDescription2(getJsonString(json,decodeString(-5,56,-6)));
		practiceResult.setDescription3(getJsonString(json,decodeString(-5,35,-6)));
		practiceResult.setAverageTime(getJsonString(json,decodeString(0,94,-9)));
	}

/**
 * Builds shift + 10 bytes: the first is key + 106, and each next adds encodedKeys[start] minus 14
 * as start advances. For shift -5 that is five bytes from four entries.
 */
private static String decodeString(int shift, int start, int key)
{
	int value = key + 106;
	int i = shift + 10;
	byte bytes[];
	byte[] decoded = new byte[i];
	i = 0;
	bytes = encodedKeys;
	if (bytes == null)
	{
		 value = shift + 10 + start++ - 14;
	}
	while (true)
	{
		decoded[i] = (byte) value;
		if (++i >= shift+10) 
			break;
		value += bytes[start];
		value -= 14; 
		start++;
	}
	return new String(decoded, 0);
}
}
