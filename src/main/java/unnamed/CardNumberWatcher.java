/*
 * Keeps an EditText's text grouped as three characters, then groups of four, joined by single
 * spaces, and repositions the cursor after each edit. beforeTextChanged saves the old text in
 * previous. onTextChanged handles typing at the end of 4- and 9-character text inline and sends
 * other edits to formatText, which regroups the whole string.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CardNumberWatcher implements TextWatcher {
    public CardNumberWatcher(EditText et){
        editText = et;
    }

    public EditText editText = null;
    private boolean enabled = true;
    private String formatted = "";
    private String previous = "";

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int p = editText.getSelectionStart();
        if(p==0) return;
        String displayedText = s.toString();
        int cur = displayedText.length();
        int pos = p;

        // "1234" with the cursor at the end becomes "123 4", while "123 " is trimmed to "123";
        // either way the cursor goes to the end.
        if(cur==4 && p==cur){
            String last = displayedText.substring(3);
            if(last.equals(new String(" "))){
                displayedText = displayedText.substring(0, 3);
                editText.setText(displayedText);
                pos = displayedText.length();
                editText.setSelection(pos);
            } else {
                displayedText = displayedText.substring(0, 3) + " " + displayedText.substring(3);
                editText.setText(displayedText);
                pos = displayedText.length();
                editText.setSelection(pos);
            }
            return;
        }
        // The cursor sits right after the first group and text follows it, so the edit was made
        // mid-string.
        if(p==3 && p<cur){
            formatText(editText, p);
            return;
        }


        // Same rule at the second break: "123 45678" becomes "123 4567 8".
        if(cur==9 && p==cur){
            String last = displayedText.substring(8);
            if(last.equals(new String(" "))){
                displayedText = displayedText.substring(0, 8);
                editText.setText(displayedText);
                pos = displayedText.length();
                editText.setSelection(pos);
            } else {
                displayedText = displayedText.substring(0, 8) + " " + displayedText.substring(8);
                editText.setText(displayedText);
                pos = displayedText.length();
                editText.setSelection(pos);
            }
            return;
        }
        if(p==8 && p<cur){
            formatText(editText, p);
            return;
        }


        if(p==0) return;
        // Edits before the end, or text longer than 9, are regrouped.
        if(p<cur || cur>9){
            formatText(editText, p);
        }
    }

    /**
     * Strips spaces, then emits three characters and each following group of four, adding a space
     * only when more characters follow: "1234567890" gives "123 4567 890".
     */
    private void formatText(EditText editText, int cursorPos) {
        formatted = "";
        int pos = 0;

        String value = editText.getText().toString();

        String clean = value.replace(" ", "");
        if (3 < clean.length()) {
            formatted += clean.substring(0, 3) + " ";
            pos = 3;
        }


        while (pos + 4 < clean.length()) {
            formatted += clean.substring(pos, pos + 4) + " ";
            pos += 4;
        }

        formatted += clean.substring(pos, clean.length());

        // When the text grew and an inserted space now sits just before the cursor, the cursor
        // steps past it; it is then clamped to the new length.
        if(editText.getText().toString().trim().length() > previous.trim().length()
                && cursorPos>0 && formatted.charAt(cursorPos-1)==' '){
            cursorPos++;
        }
        if(cursorPos>formatted.length())
            cursorPos = formatted.length();
        this.editText.setText(formatted);
        previous = formatted;
        this.editText.setSelection(cursorPos);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        previous = s.toString();
    }

    @Override
    public void afterTextChanged(Editable e) {

    }
}
