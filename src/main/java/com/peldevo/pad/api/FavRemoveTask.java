/*
 * Background task that, when run, removes the given item's favorite through
 * FavoriteApi.saveFavorite.
 */
package com.peldevo.pad.api;

import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.model.Item;

final class FavRemoveTask extends BackgroundTask {

    @Override
    public final void doTask() {
        FavoriteApi.saveFavorite(item, false);
    }

    FavRemoveTask(Item item) {
        this.item = item;
    }

    private final Item item;
}
