/*
 * Carries a hint dialog's texts. Each shorter constructor passes its arguments to the
 * five-argument one, which fills an absent tip with an empty string and absent button words with
 * null.
 */
package com.calnelor.cloudgame.bean;

/**
 * What a hint dialog shows: title, text, a smaller tip and its button words.
 */
public class HintDialogBean {
    public String title;
    public String content;
    public String tip;
    public boolean singleButton;
    public String cancelText;
    public String confirmText;

    public HintDialogBean(String title, String content) {
        this(title, content, "");
    }

    public HintDialogBean(String title, String content, String tip) {
        this(title, content, tip, null, null);
    }

    /**
     * This is the only constructor that sets singleButton, and it leaves cancelText null; the
     * others leave singleButton false.
     */
    public HintDialogBean(String title, String content, boolean singleButton, String confirmText) {
        this(title, content, "", null, confirmText);
        this.singleButton = singleButton;
    }

    public HintDialogBean(String title, String content, String tip, String cancelText, String confirmText) {
        this.title = title;
        this.content = content;
        this.tip = tip;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }
}
