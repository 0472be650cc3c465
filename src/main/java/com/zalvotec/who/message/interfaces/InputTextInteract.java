package com.zalvotec.who.message.interfaces;

/**
 * Edits the text of the input field.
 */
public interface InputTextInteract {
    void insertText(CharSequence data);

    void appendText(CharSequence data);

    void deleteLastChar();

    CharSequence getText();

    void setText(CharSequence text);
}
