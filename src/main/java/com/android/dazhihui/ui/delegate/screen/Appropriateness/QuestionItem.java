/*
 * Keeps one test question in fixed fields, except for the selections array. getSelections returns
 * that array itself, so a caller that ticks or clears options changes the item's state directly.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

/**
 * One question of the appropriateness test: type 0 single choice / 1 multiple choice, its number
 * and text, its options and the live selections; a non-empty status locks the answer.
 */
public class QuestionItem {
    private final int type;
    private final String title;
    private final String number;
    /**
     * Kept as given; it is never checked against the lengths of options or selections.
     */
    private final int optionCount;
    private final String[] options;
    private final boolean[] selections;
    private final String status;

    public QuestionItem(int type, String title, String number, int optionCount, String[] options,
            boolean[] selections, String status) {
        this.type = type;
        this.title = title;
        this.number = number;
        this.optionCount = optionCount;
        this.options = options;
        this.selections = selections;
        this.status = status;
    }

    public boolean[] getSelections() {
        return selections;
    }

    public boolean isSingleChoice() {
        // Any type other than 0, not only 1, counts as multiple choice.
        return type == 0;
    }

    public String[] getOptions() {
        return options;
    }

    public int getOptionCount() {
        return optionCount;
    }

    public String getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }
}
