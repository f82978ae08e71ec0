/*
 * Subclass of the library's Meizu push receiver, adding no behaviour.
 */
package com.zaltatro.viper;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuReceiver extends MeizuPushReceiver
{


}
