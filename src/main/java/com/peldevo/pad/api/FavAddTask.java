/*
 * Background task that, when run, marks the given item as a favorite through
 * FavoriteApi.saveFavorite.
 */
package com.peldevo.pad.api;

import com.peldevo.pad.base.BackgroundTask;
import com.peldevo.pad.model.Item;

final class FavAddTask extends BackgroundTask {

    @Override
    public final void doTask() {
        FavoriteApi.saveFavorite(item, true);
    }

    FavAddTask(Item item) {
        this.item = item;
    }

    private final Item item;
}
