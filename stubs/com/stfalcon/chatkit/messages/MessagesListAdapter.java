// Stand-in for ChatKit's MessagesListAdapter (com.stfalcon.chatkit): the message list of a chat,
// newest first (index 0 is drawn at the bottom by MessagesList), with holders chosen by
// MessageHolders and click / long-click / load-more callbacks.
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends IMessage> {
        void onMessageLongClick(MESSAGE message);
    }

    /** Called when the user scrolls to the oldest loaded message. */
    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    /** Turns a message into text (for copying). */
    public interface Formatter<MESSAGE> {
        String format(MESSAGE message);
    }

    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();

    private OnMessageClickListener<MESSAGE> onMessageClickListener;
    private OnMessageLongClickListener<MESSAGE> onMessageLongClickListener;
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView.LayoutManager layoutManager;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this(senderId, new MessageHolders(), imageLoader);
    }

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    /* ---- RecyclerView.Adapter ---- */

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position), senderId);
    }

    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.createViewHolder(parent, viewType, imageLoader);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(MessageHolders.BaseMessageViewHolder holder, int position) {
        final MESSAGE message = items.get(position);
        holder.onBind(message);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMessageClickListener != null) onMessageClickListener.onMessageClick(message);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMessageLongClickListener == null) return false;
                onMessageLongClickListener.onMessageLongClick(message);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /* ---- list changes ---- */

    /** Adds a message as the newest one; scroll moves the list to it. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && layoutManager != null) layoutManager.scrollToPosition(0);
    }

    /** Adds older messages after the loaded ones; reverse flips the given order first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (messages == null || messages.isEmpty()) return;
        List<MESSAGE> copy = new ArrayList<>(messages);
        if (reverse) Collections.reverse(copy);
        int start = items.size();
        items.addAll(copy);
        notifyItemRangeInserted(start, copy.size());
    }

    /** Replaces the message with the same id; false when there is none. */
    public boolean update(MESSAGE message) {
        return update(message.getId(), message);
    }

    public boolean update(String oldId, MESSAGE newMessage) {
        int position = getMessagePositionById(oldId);
        if (position < 0) return false;
        items.set(position, newMessage);
        notifyItemChanged(position);
        return true;
    }

    /** Updates the message with the same id, or adds it as the newest one. */
    public void upsert(MESSAGE message) {
        if (!update(message)) addToStart(message, false);
    }

    public void delete(MESSAGE message) {
        deleteById(message.getId());
    }

    public void deleteById(String id) {
        int position = getMessagePositionById(id);
        if (position < 0) return;
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int getMessagePositionById(String id) {
        for (int i = 0; i < items.size(); i++) {
            String itemId = items.get(i).getId();
            if (itemId == null ? id == null : itemId.equals(id)) return i;
        }
        return -1;
    }

    /** The loaded messages, newest first. */
    public List<MESSAGE> getMessages() {
        return Collections.unmodifiableList(items);
    }

    /* ---- listeners ---- */

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> listener) {
        this.onMessageClickListener = listener;
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> listener) {
        this.onMessageLongClickListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /* ---- used by MessagesList ---- */

    void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    private int lastLoadMoreCount = -1;
    private int page = 0;

    /** Asks for older messages once per list size when the oldest loaded one comes into view. */
    void onScrolled() {
        if (loadMoreListener == null || !(layoutManager instanceof LinearLayoutManager)) return;
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        int count = getItemCount();
        if (count > 0 && last >= count - 1 && count != lastLoadMoreCount) {
            lastLoadMoreCount = count;
            loadMoreListener.onLoadMore(++page, count);
        }
    }
}
