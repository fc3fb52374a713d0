// Stand-in for the material-menu library's icon: only the states the app asks for.
package com.balysv.materialmenu;

public class MaterialMenuDrawable {
    public enum IconState {
        BURGER, X
    }
}
