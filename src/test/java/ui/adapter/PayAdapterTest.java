package ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import auth.ResourcesUtil;

@RunWith(RobolectricTestRunner.class)
public class PayAdapterTest {
    private Activity activity;
    private final List<PayItem> channels = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourcesUtil.init(activity);
        for (String type : new String[]{"alipay", "wechath5"}) {
            PayItem item = new PayItem();
            item.setType(type);
            item.setName(type.equals("wechath5") ? "http://127.0.0.1/h5pay" : "");
            channels.add(item);
        }
    }

    @Test
    public void noChannelChosenGivesNoType() {
        PayAdapter adapter = new PayAdapter(channels, activity);
        assertEquals("", adapter.getSelectedType());
    }

    @Test
    public void tappingARowChoosesOnlyThatChannel() {
        channels.get(0).setSelected(true);
        PayAdapter adapter = new PayAdapter(channels, activity);

        View row = adapter.getView(1, null, new FrameLayout(activity));
        row.findViewById(ResourcesUtil.getViewId("llSelect")).performClick();

        assertEquals("wechath5", adapter.getSelectedType());
        assertEquals("http://127.0.0.1/h5pay", adapter.getSelectedName());
        assertFalse(channels.get(0).isSelected());
    }
}
