package com.lorbefen.layers.model;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * One chat message as the message list shows it. groupId is "" for a direct message, receiverId
 * is "" for a group message. At most one of the parts image, video, voice, location and documents
 * is set; the others stay null. isRead is the boxed value read from Messages/<id>/isRead and may be
 * null; getRead treats null as false.
 */
public class Message implements IMessage, MessageContentType, MessageContentType.Image {
    private String id;
    private String groupId;
    private String receiverId;
    private Author user;
    private String text;
    private String translatedText;
    private Boolean isRead;
    private Date createdAt;
    private Image image;
    private Video video;
    private Voice voice;
    private Location location;
    private Documents documents;

    public Message(String id, String groupId, String receiverId, Author user, String text, String translatedText, Boolean isRead, Date createdAt) {
        this.id = id;
        this.groupId = groupId;
        this.receiverId = receiverId;
        this.user = user;
        this.text = text;
        this.translatedText = translatedText;
        this.isRead = isRead;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    @Override
    public String getText() {
        return text;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    @Override
    public Author getUser() {
        return user;
    }

    /**
     * The same object as getUser.
     */
    public Author getAuthor() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public boolean getRead() {
        return isRead != null && isRead;
    }

    public void setRead(Boolean read) {
        isRead = read;
    }

    /**
     * Null unless an Image part is set: the message list treats a message with a non-null image
     * URL as a picture message.
     */
    @Override
    public String getImageUrl() {
        return image == null ? null : image.getUrl();
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Voice getVoice() {
        return voice;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Documents getDocuments() {
        return documents;
    }

    public void setDocuments(Documents documents) {
        this.documents = documents;
    }

    public static class Image {
        private String url;
        private String imageCaption;

        public Image(String url, String imageCaption) {
            this.url = url;
            this.imageCaption = imageCaption;
        }

        public String getUrl() {
            return url;
        }

        public String getImageCaption() {
            return imageCaption;
        }
    }

    /**
     * duration is display text such as "0:12".
     */
    public static class Video {
        private String url;
        private String duration;
        private String videoCaption;

        public Video(String url, String duration, String videoCaption) {
            this.url = url;
            this.duration = duration;
            this.videoCaption = videoCaption;
        }

        public String getUrl() {
            return url;
        }

        public String getDuration() {
            return duration;
        }

        public String getVideoCaption() {
            return videoCaption;
        }
    }

    /**
     * duration is in seconds.
     */
    public static class Voice {
        private String url;
        private int duration;

        public Voice(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }

    /**
     * locationUrl opens the position in a map; mapImageUrl is the snapshot shown in the chat.
     */
    public static class Location {
        private String locationUrl;
        private String mapImageUrl;

        public Location(String locationUrl, String mapImageUrl) {
            this.locationUrl = locationUrl;
            this.mapImageUrl = mapImageUrl;
        }

        public String getLocationUrl() {
            return locationUrl;
        }

        public String getMapImageUrl() {
            return mapImageUrl;
        }
    }

    /**
     * A PDF: title, page count, an image of its first page and the file's URL.
     */
    public static class Documents {
        private String title;
        private int pages;
        private String imageUrl;
        private String docUrl;

        public Documents(String title, int pages, String imageUrl, String docUrl) {
            this.title = title;
            this.pages = pages;
            this.imageUrl = imageUrl;
            this.docUrl = docUrl;
        }

        public String getTitle() {
            return title;
        }

        public int getPages() {
            return pages;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getDocUrl() {
            return docUrl;
        }
    }
}
