// Stand-in for UMP's FormError (never reported here).
package com.google.android.ump;

public class FormError {
}
