/*
 * A single static, mutable, process-wide flag that starts false.
 */
package com.obrelia.carmusicplay.access;

public class Access
{
    public static boolean isInteractive = false;
}
