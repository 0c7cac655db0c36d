// Stand-in for the App Inventor runtime: the base of a component with no view, such as an extension.
package com.google.appinventor.components.runtime;

public abstract class AndroidNonvisibleComponent {
    protected final Form form;

    protected AndroidNonvisibleComponent(Form form) {
        this.form = form;
    }
}
