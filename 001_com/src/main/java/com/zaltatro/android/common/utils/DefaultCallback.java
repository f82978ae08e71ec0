/*
 * Class that implements ListUpdateCallback and declares no members of its own.
 */
package com.zaltatro.android.common.utils;

public class DefaultCallback
  implements ListUpdateCallback
{
}
