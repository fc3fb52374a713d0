// Stand-in for the material-menu library's icon interface (no registry serves that library).
package com.balysv.materialmenu;

public interface MaterialMenu {
    void animateState(MaterialMenuDrawable.IconState state);
}
