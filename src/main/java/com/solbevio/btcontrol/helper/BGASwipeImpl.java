/*
 * Keeps at most one swipe menu open across the rows it is given. Each registered
 * BGASwipeItemLayout gets a delegate that closes the tracked open layouts when another starts
 * opening, and then records the newly opened one. The list lives in the single shared instance
 * from create(), so all callers share the same open-row state.
 */
package com.solbevio.btcontrol.helper;

import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

/*
 * 左滑菜单右滑自动关闭
 * */
public class BGASwipeImpl {
    private static BGASwipeImpl bgaSwipe;

    /**
     * Lazily builds the shared instance; the lock and the second null check stop two threads from
     * each creating one.
     */
    public static BGASwipeImpl create() {
        if (bgaSwipe == null) {
            synchronized (BGASwipeImpl.class) {
                if (bgaSwipe == null) {
                    bgaSwipe = new BGASwipeImpl();
                }
            }
        }
        return bgaSwipe;
    }

    /**
     * Layouts currently open; filled by the open callback, emptied by close callbacks and by both
     * close methods.
     */
    private List<BGASwipeItemLayout> mOpenedSil = new ArrayList<>();

    public void addBGASwipeItemLayout(BGASwipeItemLayout layout) {
        layout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
            @Override
            public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                // Closing first and adding afterwards leaves the just-opened layout as the only
                // entry.
                closeOpenedSwipeItemLayoutWithAnim();
                mOpenedSil.add(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                mOpenedSil.remove(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                closeOpenedSwipeItemLayoutWithAnim();
            }

        });
    }

    /**
     * 关闭所有展开的SwipeItemLayout
     */
    public void closeOpenedSwipeItemLayoutWithAnim() {
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.closeWithAnim();
        }
        mOpenedSil.clear();
    }

    /**
     * 关闭所有展开的SwipeItemLayout
     */
    public void closeOpenedSwipeItemLayout() {
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.close();
        }
        mOpenedSil.clear();
    }

}
