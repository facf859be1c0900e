// Stand-in for ChatKit's MessageHolders (com.stfalcon.chatkit): which view holder and layout each
// kind of message gets (text, image, custom content types), incoming or outgoing, and the holder
// base classes the app's Custom*MessageViewHolder classes extend.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holder configuration. The view ids the base holders look up are resolved by name in the app's
 * resources: messageText, messageTime, bubble, messageUserAvatar, image, imageOverlay. Text and
 * image messages the app gives no layout for get a small bubble built in code with those ids.
 */
public class MessageHolders {

    /**
     * View types here are 1 for text, 2 for images and 100 plus the registration index for custom
     * types, negated for outgoing messages. ChatKit uses its own constants and the registered type
     * byte itself, and it also has a date-header type that this stub lacks.
     */
    private static final int VIEW_TYPE_TEXT = 1;
    private static final int VIEW_TYPE_IMAGE = 2;
    private static final int VIEW_TYPE_CUSTOM = 100;

    /** Decides whether a message carries the content of a registered type. */
    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    private static final class HolderConfig {
        Class<?> holder;
        int layout;
        Object payload;

        HolderConfig(Class<?> holder, int layout, Object payload) {
            this.holder = holder;
            this.layout = layout;
            this.payload = payload;
        }
    }

    private static final class ContentTypeConfig {
        final byte type;
        final HolderConfig incoming;
        final HolderConfig outcoming;
        final ContentChecker checker;

        ContentTypeConfig(byte type, HolderConfig incoming, HolderConfig outcoming, ContentChecker checker) {
            this.type = type;
            this.incoming = incoming;
            this.outcoming = outcoming;
            this.checker = checker;
        }
    }

    /**
     * Layout 0 makes createViewHolder build the bubble in code with defaultView. ChatKit instead
     * defaults these four configs to layouts shipped in the library.
     */
    private final HolderConfig incomingText = new HolderConfig(IncomingTextMessageViewHolder.class, 0, null);
    private final HolderConfig outcomingText = new HolderConfig(OutcomingTextMessageViewHolder.class, 0, null);
    private final HolderConfig incomingImage = new HolderConfig(IncomingImageMessageViewHolder.class, 0, null);
    private final HolderConfig outcomingImage = new HolderConfig(OutcomingImageMessageViewHolder.class, 0, null);
    private final List<ContentTypeConfig> contentTypes = new ArrayList<>();

    public MessageHolders() {
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return setIncomingTextConfig(holder, layout, null);
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        set(incomingText, holder, layout, payload);
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return setOutcomingTextConfig(holder, layout, null);
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        set(outcomingText, holder, layout, payload);
        return this;
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return setIncomingImageConfig(holder, layout, null);
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        set(incomingImage, holder, layout, payload);
        return this;
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        return setOutcomingImageConfig(holder, layout, null);
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder> holder, int layout, Object payload) {
        set(outcomingImage, holder, layout, payload);
        return this;
    }

    /** Registers holders and layouts for messages the checker says carry content of this type. */
    public MessageHolders registerContentType(byte type,
                                              Class<? extends BaseMessageViewHolder> incomingHolder, int incomingLayout,
                                              Class<? extends BaseMessageViewHolder> outcomingHolder, int outcomingLayout,
                                              ContentChecker contentChecker) {
        return registerContentType(type, incomingHolder, null, incomingLayout,
                outcomingHolder, null, outcomingLayout, contentChecker);
    }

    public MessageHolders registerContentType(byte type,
                                              Class<? extends BaseMessageViewHolder> incomingHolder, Object incomingPayload, int incomingLayout,
                                              Class<? extends BaseMessageViewHolder> outcomingHolder, Object outcomingPayload, int outcomingLayout,
                                              ContentChecker contentChecker) {
        if (type == 0) throw new IllegalArgumentException("content type must be non-zero");
        if (contentChecker == null) throw new IllegalArgumentException("contentChecker is null");
        for (int i = 0; i < contentTypes.size(); i++) {
            if (contentTypes.get(i).type == type) {
                contentTypes.remove(i);
                break;
            }
        }
        contentTypes.add(new ContentTypeConfig(type,
                new HolderConfig(incomingHolder, incomingLayout, incomingPayload),
                new HolderConfig(outcomingHolder, outcomingLayout, outcomingPayload),
                contentChecker));
        return this;
    }

    private static void set(HolderConfig config, Class<?> holder, int layout, Object payload) {
        if (holder != null) config.holder = holder;
        config.layout = layout;
        config.payload = payload;
    }

    /* ---- used by MessagesListAdapter ---- */

    @SuppressWarnings("unchecked")
    int getViewType(IMessage message, String senderId) {
        // A message with a null user counts as incoming here. ChatKit reads getUser().getId() with
        // no null check.
        boolean outcoming = message.getUser() != null && senderId != null
                && senderId.equals(message.getUser().getId());
        int type;
        if (message instanceof MessageContentType.Image
                && ((MessageContentType.Image) message).getImageUrl() != null) {
            type = VIEW_TYPE_IMAGE;
        } else {
            type = VIEW_TYPE_TEXT;
            // This stub tries the custom types on every message that has no image URL. ChatKit
            // tries them only for messages that implement MessageContentType.
            for (int i = 0; i < contentTypes.size(); i++) {
                ContentTypeConfig c = contentTypes.get(i);
                if (c.checker.hasContentFor(message, c.type)) {
                    type = VIEW_TYPE_CUSTOM + i;
                    break;
                }
            }
        }
        return outcoming ? -type : type;
    }

    BaseMessageViewHolder<?> createViewHolder(ViewGroup parent, int viewType, ImageLoader imageLoader) {
        boolean incoming = viewType > 0;
        int type = Math.abs(viewType);
        HolderConfig config;
        if (type == VIEW_TYPE_TEXT) {
            config = incoming ? incomingText : outcomingText;
        } else if (type == VIEW_TYPE_IMAGE) {
            config = incoming ? incomingImage : outcomingImage;
        } else {
            ContentTypeConfig c = contentTypes.get(type - VIEW_TYPE_CUSTOM);
            config = incoming ? c.incoming : c.outcoming;
        }
        View view = config.layout != 0
                ? LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false)
                : defaultView(parent.getContext(), incoming, type == VIEW_TYPE_IMAGE);
        BaseMessageViewHolder<?> holder = instantiate(config.holder, view, config.payload);
        holder.imageLoader = imageLoader;
        return holder;
    }

    private static BaseMessageViewHolder<?> instantiate(Class<?> cls, View view, Object payload) {
        try {
            try {
                Constructor<?> c = cls.getDeclaredConstructor(View.class, Object.class);
                c.setAccessible(true);
                return (BaseMessageViewHolder<?>) c.newInstance(view, payload);
            } catch (NoSuchMethodException e) {
                Constructor<?> c = cls.getDeclaredConstructor(View.class);
                c.setAccessible(true);
                return (BaseMessageViewHolder<?>) c.newInstance(view);
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            throw new RuntimeException("cannot create " + cls.getName(), cause);
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + cls.getName()
                    + ": it needs a (View, Object) or (View) constructor", e);
        }
    }

    /* ---- view ids, resolved by name in the app's resources ---- */

    private static final Map<String, Integer> IDS = new HashMap<>();

    /**
     * View ids are looked up by name in the app's resources, and a generated id is cached for any
     * name that is missing. ChatKit's holders use ids defined in the library's own resources.
     */
    static synchronized int id(Context context, String name) {
        Integer id = IDS.get(name);
        if (id == null) {
            int found = context.getResources().getIdentifier(name, "id", context.getPackageName());
            id = found != 0 ? found : View.generateViewId();
            IDS.put(name, id);
        }
        return id;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, String name, Class<T> type) {
        View v = root.findViewById(id(root.getContext(), name));
        return type.isInstance(v) ? (T) v : null;
    }

    private static int dp(Context c, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                c.getResources().getDisplayMetrics());
    }

    /** A plain bubble for text or image messages when the app gives no layout. */
    private static View defaultView(Context c, boolean incoming, boolean image) {
        LinearLayout row = new LinearLayout(c);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(incoming ? Gravity.START : Gravity.END);
        row.setPadding(dp(c, 8), dp(c, 4), dp(c, 8), dp(c, 4));
        row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (incoming) {
            ImageView avatar = new ImageView(c);
            avatar.setId(id(c, "messageUserAvatar"));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(c, 36), dp(c, 36));
            lp.setMarginEnd(dp(c, 8));
            row.addView(avatar, lp);
        }
        LinearLayout bubble = new LinearLayout(c);
        bubble.setId(id(c, "bubble"));
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(dp(c, 10), dp(c, 6), dp(c, 10), dp(c, 6));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(c, 12));
        bg.setColor(incoming ? Color.parseColor("#ECEFF1") : Color.parseColor("#DCF8C6"));
        bubble.setBackground(bg);
        if (image) {
            ImageView picture = new ImageView(c);
            picture.setId(id(c, "image"));
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bubble.addView(picture, new LinearLayout.LayoutParams(dp(c, 200), dp(c, 150)));
        } else {
            TextView text = new TextView(c);
            text.setId(id(c, "messageText"));
            text.setTextColor(Color.BLACK);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            bubble.addView(text, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView time = new TextView(c);
        time.setId(id(c, "messageTime"));
        time.setTextColor(Color.GRAY);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.gravity = Gravity.END;
        bubble.addView(time, tlp);
        row.addView(bubble, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    static String formatTime(Date date) {
        return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /* ---- holder base classes ---- */

    /** Base of every message holder: the payload given with its configuration and the image loader. */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected Object payload;
        protected ImageLoader imageLoader;
        boolean isSelected;

        public BaseMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public ImageLoader getImageLoader() {
            return imageLoader;
        }

        public abstract void onBind(MESSAGE message);
    }

    /** Incoming message: time and sender avatar. */
    public static class BaseIncomingMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected TextView time;
        protected ImageView userAvatar;

        public BaseIncomingMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public BaseIncomingMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            time = find(itemView, "messageTime", TextView.class);
            userAvatar = find(itemView, "messageUserAvatar", ImageView.class);
        }

        @Override
        public void onBind(MESSAGE message) {
            if (time != null) time.setText(formatTime(message.getCreatedAt()));
            if (userAvatar != null) {
                String avatar = message.getUser() != null ? message.getUser().getAvatar() : null;
                boolean show = imageLoader != null && avatar != null && !avatar.isEmpty();
                userAvatar.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) imageLoader.loadImage(userAvatar, avatar, null);
            }
        }
    }

    /** Outgoing message: time. */
    public static class BaseOutcomingMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected TextView time;

        public BaseOutcomingMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public BaseOutcomingMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            time = find(itemView, "messageTime", TextView.class);
        }

        @Override
        public void onBind(MESSAGE message) {
            if (time != null) time.setText(formatTime(message.getCreatedAt()));
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {
        protected ViewGroup bubble;
        protected TextView text;

        public IncomingTextMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            bubble = find(itemView, "bubble", ViewGroup.class);
            text = find(itemView, "messageText", TextView.class);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            if (bubble != null) bubble.setSelected(isSelected());
            // Sets the raw text only. ChatKit's default text holders also apply the list style and
            // link handling.
            if (text != null) text.setText(message.getText());
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseOutcomingMessageViewHolder<MESSAGE> {
        protected ViewGroup bubble;
        protected TextView text;

        public OutcomingTextMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            bubble = find(itemView, "bubble", ViewGroup.class);
            text = find(itemView, "messageText", TextView.class);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            if (bubble != null) bubble.setSelected(isSelected());
            if (text != null) text.setText(message.getText());
        }
    }

    /** Incoming picture; loads getImageUrl() (when the message has one) into {@code image}. */
    public static class IncomingImageMessageViewHolder<MESSAGE extends IMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {
        protected ImageView image;
        protected View imageOverlay;

        public IncomingImageMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            image = find(itemView, "image", ImageView.class);
            imageOverlay = find(itemView, "imageOverlay", View.class);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            loadPicture(image, imageLoader, message);
            if (imageOverlay != null) imageOverlay.setSelected(isSelected());
        }
    }

    /** Outgoing picture; loads getImageUrl() (when the message has one) into {@code image}. */
    public static class OutcomingImageMessageViewHolder<MESSAGE extends IMessage> extends BaseOutcomingMessageViewHolder<MESSAGE> {
        protected ImageView image;
        protected View imageOverlay;

        public OutcomingImageMessageViewHolder(View itemView) {
            this(itemView, null);
        }

        public OutcomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            image = find(itemView, "image", ImageView.class);
            imageOverlay = find(itemView, "imageOverlay", View.class);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            loadPicture(image, imageLoader, message);
            if (imageOverlay != null) imageOverlay.setSelected(isSelected());
        }
    }

    private static void loadPicture(ImageView image, ImageLoader loader, IMessage message) {
        if (image == null || loader == null || !(message instanceof MessageContentType.Image)) return;
        String url = ((MessageContentType.Image) message).getImageUrl();
        if (url != null) loader.loadImage(image, url, null);
    }
}
