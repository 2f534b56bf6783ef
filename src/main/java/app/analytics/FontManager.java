/*
 * Supplies typefaces by slot number 1 to 4, loading each once on demand and caching it on the
 * shared instance. It also registers a TextFitListener on each TextView in a view tree, fills
 * header and about texts in an activity, and zero-pads small numbers. Asset paths, the language to
 * compare with and several displayed strings are rebuilt by decodeString from the encodedFontData
 * deltas.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.mprep.android.constants.PrepConstant;

public final class FontManager {

	/**
	 * Signed deltas: decodeString adds each entry in turn to the previous character code.
	 */
	private static final short[] encodedFontData = new short[] {
		9, -1, 6, -1, -68, 53, 5, -2, 2, 11, 
		-70, 70, 0, -14, 20, 13, -5, 10, -11, -72, 
		45, 20, 11, -3, 2, 9, -1, 6, -1, -68, 
		4, 17, 49, -8, -11, -52, 70, 0, -14, -6, 
		24, -9, -2327, 2318, 4, 13, -42, 1, -29, 34, 
		-13, 11, 9, -1, 6, -1, -68, 59, -9, 1, 
		8, -9, 8, -73, 40, 29, -4, 21, 3, -75, 
		70, 0, -14, 9, -1, 6, -1, -68, 18, 44, 
		-8, 13, -9, -6, -2, 13, -26, 37, -9, -11, 
		18, -5, -9, 11, -15, 13, -68, 70, 0, -14, 
		27, 2, -3, 1, 3, -76, 51, 22, 5, -7, 
		1, 23, -41, 41, -13, -2322, 2328, 7, -61, 55
	};

	/**
	 * Public and mutable; getInstance creates it only while it is null, so callers that go through
	 * getInstance share one set of cached typefaces.
	 */
	public static FontManager instance;

	public static FontManager getInstance() {
		if (instance == null) {
			instance = new FontManager();
		}
		return instance;
	}
	/**
	 * Per-slot cache, null until getTypeface first loads that slot.
	 */
	private Typeface primaryTypeface;
	private Typeface secondaryTypeface;
	private Typeface tertiaryTypeface;
	private Typeface quaternaryTypeface;
	public String[] labels = {
		" O "," a "," b "," c "," d "," e "," f "," g "," h "," i ",//0 to 9
		" j "," k "," l "," m "," n "," o "," p "," q "," r "," s ", 				" t ",
	};
	
	/**
	 * 
	 * @param fontTypeValue
	 * Values are 1 - primary, 2 - secondary, 3 - tertiary, 4 - quaternary
	 */
	public Typeface getTypeface(int fontTypeValue, Context context)
	{
		Typeface typeface = null;
		// Any slot other than 1 to 4 matches no case and yields null.
		switch (fontTypeValue) 
		{
		case 1:
			if (this.primaryTypeface == null) 
			{
				// For the matching language, slot 1 uses the built-in bold default and reads no
				// asset.
				if(PrepConstant.language.equals(decodeString(47, -1109, -26))){
					this.primaryTypeface = Typeface.create(Typeface.DEFAULT_BOLD,Typeface.BOLD);
				}else
				this.primaryTypeface = Typeface.createFromAsset(context.getAssets(),
						decodeString(52, -1111, -6));
			}
			typeface = this.primaryTypeface;
			break;
		case 2:
			if (this.secondaryTypeface == null) 
			{
				// This load is not wrapped in a try, so a failure here reaches the caller and the
				// slot stays null.
				this.secondaryTypeface = Typeface.createFromAsset(context.getAssets(),
						decodeString(73, -1111, 0));
			}
			typeface = this.secondaryTypeface;
			break;
		case 3:
			if (this.tertiaryTypeface == null) 
			{
				// A failed load is swallowed, so the caller gets null and the next call for this
				// slot tries the asset again.
				try {
					this.tertiaryTypeface = Typeface.createFromAsset(context.getAssets(),
						decodeString(0, -1111, -13));
				}catch(Exception e)
				{
				}
			}
			typeface = this.tertiaryTypeface;
			break;
		case 4:
			if (this.quaternaryTypeface == null) 
			{
				try {
					this.quaternaryTypeface = Typeface.createFromAsset(context.getAssets(),
						decodeString(25, -1111, -13));
				}catch(Exception e){}
			}
			typeface = this.quaternaryTypeface;
			break;
		}
		
		return typeface;
	}
	
	/**
	 * Walks the tree depth first, finishing each nested group before the next sibling. Each
	 * TextView gets a new TextFitListener bound to this manager, and no listener is ever removed,
	 * so repeat calls on the same tree stack them.
	 */
	public final void applyTypeface(ViewGroup viewGroup,final Context context)
	{
		for(int b=0; b<viewGroup.getChildCount(); b++)
		{
			View v=viewGroup.getChildAt(b);
			if(v instanceof ViewGroup)
			{
				applyTypeface((ViewGroup)v,context);
			}
			else
			if(v instanceof TextView)
			{								
				final TextView textView = (TextView)v;
				textView.getViewTreeObserver().addOnGlobalLayoutListener(new TextFitListener(this, textView));
			}			
		}
	}
	
	/**
	 * Sets fixed texts on views that exist in the activity. A single try with an empty catch wraps
	 * everything, so the first exception, such as a failed cast, silently skips the remaining
	 * steps.
	 */
	public static void applyHeaderText(Activity activity)
	{
	try
	{
        if (activity.findViewById(R.id.text_header_mprep) != null)
        ((TextView) activity.findViewById(R.id.text_header_mprep)).setText(decodeString(48, -1104, -23));
        
        // The same header text also goes into the nested header copies inside the hl and
        // masterInfo containers when they are present.
        if (activity.findViewById(R.id.hl) != null && activity.findViewById(R.id.hl).findViewById(R.id.text_header_mprep) != null)
        ((TextView) ((ViewGroup)activity.findViewById(R.id.hl)).findViewById(R.id.text_header_mprep)).setText(decodeString(48, -1104, -23));
        
        if (activity.findViewById(R.id.masterInfo) != null && activity.findViewById(R.id.masterInfo).findViewById(R.id.infoTextView1) != null)
        ((TextView) ((ViewGroup)activity.findViewById(R.id.masterInfo)).findViewById(R.id.infoTextView1)).setText(decodeString(48, -1104, -23));

        // Only the path to aboutText12 is checked. If furtherinsideScrollView or aboutText15 is
        // absent, the lookups below throw and the outer catch ends the method.
        if (activity.findViewById(R.id.scrollView) != null && activity.findViewById(R.id.scrollView).findViewById(R.id.insideScrollView) != null && activity.findViewById(R.id.scrollView).findViewById(R.id.insideScrollView).findViewById(R.id.aboutText12) != null)
        {
                    ((TextView) activity.findViewById(R.id.scrollView).findViewById(R.id.insideScrollView).findViewById(R.id.aboutText12)).setText("(c) 2011-13 Example Publishing");
                        ((TextView) activity.findViewById(R.id.scrollView).findViewById(R.id.insideScrollView).findViewById(R.id.furtherinsideScrollView).findViewById(R.id.aboutText15)).setText(decodeString(14, -1136, -16));
                        ((TextView) activity.findViewById(R.id.scrollView).findViewById(R.id.insideScrollView).findViewById(R.id.furtherinsideScrollView).findViewById(R.id.aboutText15)).setText(decodeString(100, -1135, -16));
                        
                        // For the matching language both about texts are written again, replacing
                        // the defaults just above; aboutText15 again keeps its later value.
                        if(PrepConstant.language.equals(decodeString(47, -1109, -26))){

                        	((TextView) activity.findViewById(R.id.scrollView)
                                    .findViewById(R.id.insideScrollView)
                                    .findViewById(R.id.aboutText12)).setText("(c) 2011-13 उदाहरण प्रकाशन");

                                    ((TextView) activity.findViewById(R.id.scrollView)
                                            .findViewById(R.id.insideScrollView)
                                            .findViewById(R.id.furtherinsideScrollView)
                                            .findViewById(R.id.aboutText15)).setText(decodeString(39, 1137, -19));

                                    ((TextView) activity.findViewById(R.id.scrollView)
                                            .findViewById(R.id.insideScrollView)
                                            .findViewById(R.id.furtherinsideScrollView)
                                            .findViewById(R.id.aboutText15)).setText(decodeString(111, 1131, -18));
                                    
                        }
        }
	}
	catch(Exception e)
	{
		
	}
	}

	
	/**
	 * Prefixes a zero for any value up to 9: 5 gives 05, 12 gives 12, and -3 gives 0-3.
	 */
	public static String formatTwoDigits(int value){
		if(value<=9){
			return "0"+value;
		}else{
			return value+"";
		}
	}
	
	/**
	 * Builds base + 28 characters. The first code is shift + 1213, and each next one adds
	 * encodedFontData[key] as key advances. For example, base -6 gives 22 characters from entries
	 * key to key + 20. base + 28 must be at least 1, because the first character is stored before
	 * the length check.
	 */
	private static String decodeString(int key, int shift, int base)
	{ 
		int i = base + 28;
		short bytes[];
		char[] chars = new char[i];
		i = 0;
		int value = shift + 1213;
		bytes = encodedFontData;
		if (bytes == null)
		{
			 value = base + 28 + key++;
		} 
		while (true)
		{
			chars[i] = (char) value;
			if (++i >= base+28) 
				return new String(chars);
			value += bytes[key];
			key++;
		}
	}
	
}
