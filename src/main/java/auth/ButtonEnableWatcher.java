/*
 * Keeps a button enabled only while every field in a list holds non-blank text. The constructor
 * registers this one watcher on every field. After that, each text change in any field rescans the
 * whole list and sets the button's enabled state. The button is left as it was until the first
 * edit.
 */
package auth;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

public class ButtonEnableWatcher implements TextWatcher {
    private int filledCount = 0;
    private List<EditText> editTexts;
    private Button button;

    public ButtonEnableWatcher(List<EditText> editTexts, Button button) {
        this.editTexts = editTexts;
        this.button = button;
        addWatchers();
    }

    private void addWatchers() {
        for (int i = 0; i < editTexts.size(); i++) {
            editTexts.get(i).addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try{
            if (null != editTexts && editTexts.size() > 0) {
                // The count is reset before each rescan, and the loop stops at the first blank
                // field, so it reaches the list size only when all fields are filled. For example,
                // three fields with the second one blank give a count of 1 and disable the button.
                filledCount = 0;
                for (int i = 0; i < editTexts.size(); i++) {
                    if (editTexts.get(i).getText().toString().trim().length() > 0) {
                        filledCount++;
                        continue;
                    } else {
                        break;
                    }
                }
                if (filledCount == editTexts.size()) {
                    if (null != button) button.setEnabled(true);
                } else {
                    if (null != button) button.setEnabled(false);
                }
            }
        }catch(Exception ex){

        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
