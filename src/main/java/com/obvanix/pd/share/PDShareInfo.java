/*
 * Holds the content of one share: title, links, body text, image path, comment, site name and
 * address, plus an int type and an int platform. Values come in through a constructor or the
 * setters and go out through the getters or toString, and no method checks or changes them. The
 * nested ShareInfoType lists string keys named after the fields, and SharePlatform names three
 * platforms, though the int platform field is not declared with that enum.
 */
package com.obvanix.pd.share;

/**
 * 分享内容设置
 */
public class PDShareInfo {
    private String Title;         //标题
    private String TitleUrl;      //标题的链接
    private String Text;          //分享正文
    private String ImagePath;    //图片路径
    private String Url;           //分享内容的链接
    private String Comment;       //对分享内容的评论
    private String Site;          //网站名字
    private String SiteUrl;       //网站地址
    /**
     * Plain int with no range check here; it stays 0 unless a constructor or setter sets it.
     */
    private int ShareType;
    private int SharePlatform;

    /**
     * One key per field: the first eight spell the field names exactly, while the last two begin
     * in lower case ("shareType", "sharePlatform").
     */
    public class ShareInfoType{
        public static final String SHARE_TITLE = "Title";
        public static final String SHARE_TITLEURL = "TitleUrl";
        public static final String SHARE_TEXT = "Text";
        public static final String SHARE_IMAGEPATH = "ImagePath";
        public static final String SHARE_URL = "Url";
        public static final String SHARE_COMMENT = "Comment";
        public static final String SHARE_SITE = "Site";
        public static final String SHARE_SITEURL = "SiteUrl";
        public static final String SHARE_TYPE = "shareType";
        public static final String SHARE_SHAREPLATFORM = "sharePlatform";
    }

    /**
     * Ordinals run 0, 1, 2 in declared order; nothing in this class converts between these
     * constants and the int SharePlatform field.
     */
    public enum  SharePlatform{
        SINA_WEIBO_PLATFORM,
        WECHAT_PLATFORM,
        wechatmoments_platform
    }

    /**
     * Leaves every String field null and both ints 0, so content must come from the setters.
     */
    public PDShareInfo() {

    }
    public PDShareInfo(String Title, String TitleUrl, String Text, String ImagePath, String Url, String Comment, String Site, String SiteUrl, int ShareType,int SharePlatform){
        this.Title = Title;
        this.TitleUrl = TitleUrl;
        this.Text = Text;
        this.ImagePath = ImagePath;
        this.Url = Url;
        this.Comment = Comment;
        this.Site = Site;
        this.SiteUrl = SiteUrl;
        this.ShareType = ShareType;
        this.SharePlatform = SharePlatform;
    }

    /**
     * Arguments run in a different order from the fields (Url first, SiteUrl last), so swapped
     * String arguments compile silently; TitleUrl, Comment and Site stay null.
     */
    public PDShareInfo(String Url, String ImagePath, String Text, String Title,int ShareType,int SharePlatform,String SiteUrl){
        this.Url = Url;
        this.ImagePath = ImagePath;
        this.Text = Text;
        this.Title = Title;
        this.ShareType = ShareType;
        this.SharePlatform = SharePlatform;
        this.SiteUrl = SiteUrl;
    }

    public String getComment() {
        return Comment;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public int getSharePlatform() {
        return SharePlatform;
    }

    public int getShareType() {
        return ShareType;
    }

    public String getSite() {
        return Site;
    }

    public String getSiteUrl() {
        return SiteUrl;
    }

    public String getText() {
        return Text;
    }

    public String getTitle() {
        return Title;
    }

    public String getTitleUrl() {
        return TitleUrl;
    }

    public String getUrl() {
        return Url;
    }

    /**
     * Each setter stores its argument as given, null included.
     */
    public void setComment(String comment) {
        Comment = comment;
    }

    public void setImagePath(String imagePath) {
        ImagePath = imagePath;
    }

    public void setSharePlatform(int sharePlatform) {
        SharePlatform = sharePlatform;
    }

    public void setShareType(int shareType) {
        ShareType = shareType;
    }

    public void setSite(String site) {
        Site = site;
    }

    public void setSiteUrl(String siteUrl) {
        SiteUrl = siteUrl;
    }

    public void setText(String text) {
        Text = text;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setTitleUrl(String titleUrl) {
        TitleUrl = titleUrl;
    }

    public void setUrl(String url) {
        Url = url;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside quotes, e.g. Title='null', while the two
        // ints print unquoted.
        return "PDShareInfo{" +
                "Title='" + Title + '\'' +
                ", TitleUrl='" + TitleUrl + '\'' +
                ", Text='" + Text + '\'' +
                ", ImagePath='" + ImagePath + '\'' +
                ", Url='" + Url + '\'' +
                ", Comment='" + Comment + '\'' +
                ", Site='" + Site + '\'' +
                ", SiteUrl='" + SiteUrl + '\'' +
                ", ShareType=" + ShareType +
                ", SharePlatform=" + SharePlatform +
                '}';
    }
}
