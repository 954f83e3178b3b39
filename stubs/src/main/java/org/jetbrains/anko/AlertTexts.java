// Stand-in for Anko (org.jetbrains.anko): the title and message of an AlertBuilder, in Java so that
// callers may write both `title = ...` and `setTitle(...)`.
package org.jetbrains.anko;

public interface AlertTexts {
    CharSequence getTitle();
    void setTitle(CharSequence title);
    CharSequence getMessage();
    void setMessage(CharSequence message);
}
