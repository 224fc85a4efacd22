package com.elvalia.yiban.view.refresh;

/**
 * A view that PullToRefreshLayout can pull: down when it shows its top, up when it shows its end.
 */
public interface Pullable {

    boolean canPullDown();

    boolean canPullUp();
}
