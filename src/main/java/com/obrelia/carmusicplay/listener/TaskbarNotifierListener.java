/*
 * Declares one callback that hands any Object to the taskbar notifier.
 */
package com.obrelia.carmusicplay.listener;

public interface TaskbarNotifierListener  {

    void notifyToTaskbar(Object object);
}
