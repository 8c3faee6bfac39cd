/*
 * Receives the field's full current text after every change, split by whether it passed
 * validation.
 */
package de.rendavia.mticket.view.edittext;

public interface ValidationListener {

    void onValid(String inputText);

    void onInvalid(String inputText);
}
