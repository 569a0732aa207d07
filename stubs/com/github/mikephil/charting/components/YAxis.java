// Stand-in for MPAndroidChart 2.x's YAxis (not served by any registry here): the app only passes it
// through to its value formatter.
package com.github.mikephil.charting.components;

public class YAxis {
}
