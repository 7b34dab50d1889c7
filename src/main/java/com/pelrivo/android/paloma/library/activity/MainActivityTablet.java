/*
 * Declares an empty class with no fields or methods.
 */
package com.pelrivo.android.paloma.library.activity;

public class MainActivityTablet {
}
