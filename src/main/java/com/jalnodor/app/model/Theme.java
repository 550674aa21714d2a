/*
 * Holds one set of colour, gradient and background settings as a Sugar ORM record, so each
 * instance can be saved to and loaded from the app's SQLite database through the inherited
 * SugarRecord methods. Colour and image values are kept as plain strings with no parsing or
 * checking here, so their format is whatever the caller supplies. The full constructor fills every
 * field except channelToken, which must be set separately through setChannelToken.
 */
package com.jalnodor.app.model;

import com.orm.SugarRecord;

public class Theme extends SugarRecord<Theme> {

    /**
     * The eleven-argument constructor does not set this and toString does not print it, so a theme
     * built that way keeps a null token until setChannelToken is called.
     */
    private String channelToken;
    private String titleColorKf;
    private String descriptionColorKD;
    private String iconActiveBgKC;
    private String iconColorKIcon;
    private String iconBgKb;
    private String popupBgKa;
    private String buttonBgKe;
    private String gradientKScreen1;
    private String gradientKScreen2;
    private String bgImage;
    /**
     * The only numeric setting; it stays 0 when the no-argument constructor is used.
     */
    private int bgPos;

    /**
     * Sugar ORM creates records through a no-argument constructor when it reads rows back, so this
     * one must stay even though it does nothing; all string fields start as null.
     */
    public Theme() {

    }

    /**
     * Arguments follow field order after channelToken. Ten of them are Strings, so swapping two
     * compiles without error, and callers must match positions carefully.
     */
    public Theme(String titleColorKf, String descriptionColorKD, String iconActiveBgKC,
                 String iconColorKIcon, String iconBgKb, String popupBgKa, String buttonBgKe,
                 String gradientKScreen1, String gradientKScreen2, String bgImage, int bgPos) {

        this.titleColorKf = titleColorKf;
        this.descriptionColorKD = descriptionColorKD;
        this.iconActiveBgKC = iconActiveBgKC;
        this.iconColorKIcon = iconColorKIcon;
        this.iconBgKb = iconBgKb;
        this.popupBgKa = popupBgKa;
        this.buttonBgKe = buttonBgKe;
        this.gradientKScreen1 = gradientKScreen1;
        this.gradientKScreen2 = gradientKScreen2;
        this.bgImage = bgImage;
        this.bgPos = bgPos;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getTitleColorKf() {
        return titleColorKf;
    }

    public void setTitleColorKf(String titleColorKf) {
        this.titleColorKf = titleColorKf;
    }

    public String getDescriptionColorKD() {
        return descriptionColorKD;
    }

    public void setDescriptionColorKD(String descriptionColorKD) {
        this.descriptionColorKD = descriptionColorKD;
    }

    public String getIconActiveBgKC() {
        return iconActiveBgKC;
    }

    public void setIconActiveBgKC(String iconActiveBgKC) {
        this.iconActiveBgKC = iconActiveBgKC;
    }

    public String getIconColorKIcon() {
        return iconColorKIcon;
    }

    public void setIconColorKIcon(String iconColorKIcon) {
        this.iconColorKIcon = iconColorKIcon;
    }

    public String getIconBgKb() {
        return iconBgKb;
    }

    public void setIconBgKb(String iconBgKb) {
        this.iconBgKb = iconBgKb;
    }

    public String getPopupBgKa() {
        return popupBgKa;
    }

    public void setPopupBgKa(String popupBgKa) {
        this.popupBgKa = popupBgKa;
    }

    public String getButtonBgKe() {
        return buttonBgKe;
    }

    public void setButtonBgKe(String buttonBgKe) {
        this.buttonBgKe = buttonBgKe;
    }

    public String getGradientKScreen1() {
        return gradientKScreen1;
    }

    public void setGradientKScreen1(String gradientKScreen1) {
        this.gradientKScreen1 = gradientKScreen1;
    }

    public String getGradientKScreen2() {
        return gradientKScreen2;
    }

    public void setGradientKScreen2(String gradientKScreen2) {
        this.gradientKScreen2 = gradientKScreen2;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public int getBgPos() {
        return bgPos;
    }

    public void setBgPos(int bgPos) {
        this.bgPos = bgPos;
    }

    /**
     * Lists every field except channelToken and the inherited record id, giving a readable dump
     * for logging; null fields print as the text null.
     */
    @Override
    public String toString() {
        return "Theme{" +
                "titleColorKf='" + titleColorKf + '\'' +
                ", descriptionColorKD='" + descriptionColorKD + '\'' +
                ", iconActiveBgKC='" + iconActiveBgKC + '\'' +
                ", iconColorKIcon='" + iconColorKIcon + '\'' +
                ", iconBgKb='" + iconBgKb + '\'' +
                ", popupBgKa='" + popupBgKa + '\'' +
                ", buttonBgKe='" + buttonBgKe + '\'' +
                ", gradientKScreen1='" + gradientKScreen1 + '\'' +
                ", gradientKScreen2='" + gradientKScreen2 + '\'' +
                ", bgImage='" + bgImage + '\'' +
                ", bgPos=" + bgPos +
                '}';
    }
}
