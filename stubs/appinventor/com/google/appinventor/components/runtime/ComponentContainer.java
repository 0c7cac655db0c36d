// Stand-in for the App Inventor runtime: what holds the components of a screen.
package com.google.appinventor.components.runtime;

import android.app.Activity;

public interface ComponentContainer {
    Activity $context();

    Form $form();
}
