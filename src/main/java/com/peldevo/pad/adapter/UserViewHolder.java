/*
 * Holds the title and avatar views of one user row, kept as the row's tag for reuse.
 */
package com.peldevo.pad.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class UserViewHolder {
	TextView title;
	ImageView avatar;

    final UserAdapter owner;
    
    UserViewHolder(UserAdapter owner) {
        this.owner = owner;
    }
}
