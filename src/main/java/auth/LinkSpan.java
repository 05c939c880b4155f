package auth;

import android.view.View;

import com.obvanix.pd.utils.NoUnderlineClickableSpan;

/**
 * NoUnderlineClickableSpan under the name the certification screens use.
 */
public class LinkSpan extends NoUnderlineClickableSpan {
    public LinkSpan(View.OnClickListener listener) {
        super(listener);
    }
}
