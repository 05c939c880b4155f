/*
 * Holds one payment or share option: its type key, display name, icon and title resource ids,
 * recommendation flag, selection flag, badge and optional tip. setType both stores the key and,
 * for known keys, resolves the icon and title resource ids from it.
 */
package ui.adapter;

import auth.ResourcesUtil;

import java.io.Serializable;

public class PayItem implements Serializable {
    private int iconRes;
    private int titleRes;
    private String type;
    private String name;
    private int recommended;
    private boolean selected;
    private int badge;
    private String tip;

    /**
     * type and name start as "" and recommended as 0. tip stays null and selected stays false
     * until set.
     */
    public PayItem() {
        name = "";
        recommended = 0;
        type = "";
    }

    public String getTip() {
        return this.tip;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setRecommended(int recommended) {
        this.recommended = recommended;
    }

    public String getType() {
        return type;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public int getIconRes() {

        return iconRes;
    }

    public int getRecommended() {
        return recommended;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * A null type throws NullPointerException at the first equals. An unknown key keeps whatever
     * icon and title ids were set before. "wechat" and "wechath5" share the same icon and title.
     * Calling setIconRes or setTitleRes after setType overrides the mapped ids.
     */
    public void setType(String type) {
        this.type = type;
        if (type.equals("alipay")){
            this.iconRes = ResourcesUtil.getDrawableId("pd_payment_way_alipay");
            this.titleRes = ResourcesUtil.getStringId("pd_sdk_dialog_pay_item_zfb");
        } else if (type.equals("wechat")||type.equals("wechath5")){
            this.iconRes = ResourcesUtil.getDrawableId("pd_payment_way_weixinpay");
            this.titleRes = ResourcesUtil.getStringId("pd_sdk_dialog_pay_item_wx");
        } else if (type.equals("huabei")){
            this.iconRes = ResourcesUtil.getDrawableId("pd_payment_alipay_huabei");
            this.titleRes = ResourcesUtil.getStringId("pd_sdk_dialog_pay_item_zfb_huabei");
        } else if (type.equals("alipayqrcode")){
            this.iconRes = ResourcesUtil.getDrawableId("pd_payment_alipay_qrcode");
            this.titleRes = ResourcesUtil.getStringId("pd_sdk_dialog_pay_item_alipayqrcode");
        } else if (type.equals("wechatqrcode")){
            this.iconRes = ResourcesUtil.getDrawableId("pd_payment_wxqrcode");
            this.titleRes = ResourcesUtil.getStringId("pd_sdk_dialog_pay_item_wxqrcode");
        } else if (type.equals("unionpay")){
            this.iconRes = ResourcesUtil.getDrawableId("pd_payment_way_uppay");
            this.titleRes = ResourcesUtil.getStringId("pd_sdk_dialog_pay_item_uppy");
        }
    }
}
