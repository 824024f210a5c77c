/* Stand-in for the notch-fit library's screen types: the library is not served here. */
package com.wcl.notchfit.args;

public enum NotchScreenType {
    FULL_SCREEN
}
