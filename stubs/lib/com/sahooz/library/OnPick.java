// Stand-in for the country picker library (not served here).
package com.sahooz.library;

public interface OnPick {
    void onPick(Country country);
}
