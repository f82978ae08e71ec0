// Made by protoc 3.21.12 (--java_out=lite) from 001_com/src/main/proto/datacollect/player_operation.proto, then cut down
// to the members the app uses (one parseFrom, no *Bytes setters, clear/merge/remove or index variants).

package com.zaltatro.common.datacollect.senter.vo;

public final class PlayerOperationVo {
  private PlayerOperationVo() {}
  public interface MediaInfoOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.MediaInfo)
      com.google.protobuf.MessageLiteOrBuilder {

    java.lang.String getExt();
    com.google.protobuf.ByteString
        getExtBytes();

    java.lang.String getHash();
    com.google.protobuf.ByteString
        getHashBytes();

    java.lang.String getName();
    com.google.protobuf.ByteString
        getNameBytes();

    long getDuration();

    long getMixid();

    long getSize();

    int getBitrate();

    long getAlbumId();

    int getSpecialId();

    int getDownloaded();

    long getSource();

    int getSourceType();

    java.lang.String getSourceUrl();
    com.google.protobuf.ByteString
        getSourceUrlBytes();

    java.lang.String getMime();
    com.google.protobuf.ByteString
        getMimeBytes();
  }
  public  static final class MediaInfo extends
      com.google.protobuf.GeneratedMessageLite<
          MediaInfo, MediaInfo.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.MediaInfo)
      MediaInfoOrBuilder {
    private MediaInfo() {
      ext_ = "";
      hash_ = "";
      name_ = "";
      sourceUrl_ = "";
      mime_ = "";
    }
    public static final int EXT_FIELD_NUMBER = 1;
    private java.lang.String ext_;
    @java.lang.Override
    public java.lang.String getExt() {
      return ext_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getExtBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(ext_);
    }
    private void setExt(
        java.lang.String value) {
      java.lang.Class<?> valueClass = value.getClass();
  
      ext_ = value;
    }

    public static final int HASH_FIELD_NUMBER = 2;
    private java.lang.String hash_;
    @java.lang.Override
    public java.lang.String getHash() {
      return hash_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getHashBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(hash_);
    }
    private void setHash(
        java.lang.String value) {
      java.lang.Class<?> valueClass = value.getClass();
  
      hash_ = value;
    }

    public static final int NAME_FIELD_NUMBER = 3;
    private java.lang.String name_;
    @java.lang.Override
    public java.lang.String getName() {
      return name_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getNameBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    private void setName(
        java.lang.String value) {
      java.lang.Class<?> valueClass = value.getClass();
  
      name_ = value;
    }

    public static final int DURATION_FIELD_NUMBER = 4;
    private long duration_;
    @java.lang.Override
    public long getDuration() {
      return duration_;
    }
    private void setDuration(long value) {
      
      duration_ = value;
    }

    public static final int MIXID_FIELD_NUMBER = 5;
    private long mixid_;
    @java.lang.Override
    public long getMixid() {
      return mixid_;
    }
    private void setMixid(long value) {
      
      mixid_ = value;
    }

    public static final int SIZE_FIELD_NUMBER = 6;
    private long size_;
    @java.lang.Override
    public long getSize() {
      return size_;
    }
    private void setSize(long value) {
      
      size_ = value;
    }

    public static final int BITRATE_FIELD_NUMBER = 7;
    private int bitrate_;
    @java.lang.Override
    public int getBitrate() {
      return bitrate_;
    }
    private void setBitrate(int value) {
      
      bitrate_ = value;
    }

    public static final int ALBUMID_FIELD_NUMBER = 8;
    private long albumId_;
    @java.lang.Override
    public long getAlbumId() {
      return albumId_;
    }
    private void setAlbumId(long value) {
      
      albumId_ = value;
    }

    public static final int SPECIALID_FIELD_NUMBER = 9;
    private int specialId_;
    @java.lang.Override
    public int getSpecialId() {
      return specialId_;
    }
    private void setSpecialId(int value) {
      
      specialId_ = value;
    }

    public static final int DOWNLOADED_FIELD_NUMBER = 10;
    private int downloaded_;
    @java.lang.Override
    public int getDownloaded() {
      return downloaded_;
    }
    private void setDownloaded(int value) {
      
      downloaded_ = value;
    }

    public static final int SOURCE_FIELD_NUMBER = 11;
    private long source_;
    @java.lang.Override
    public long getSource() {
      return source_;
    }
    private void setSource(long value) {
      
      source_ = value;
    }

    public static final int SOURCETYPE_FIELD_NUMBER = 12;
    private int sourceType_;
    @java.lang.Override
    public int getSourceType() {
      return sourceType_;
    }
    private void setSourceType(int value) {
      
      sourceType_ = value;
    }

    public static final int SOURCEURL_FIELD_NUMBER = 13;
    private java.lang.String sourceUrl_;
    @java.lang.Override
    public java.lang.String getSourceUrl() {
      return sourceUrl_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getSourceUrlBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(sourceUrl_);
    }
    private void setSourceUrl(
        java.lang.String value) {
      java.lang.Class<?> valueClass = value.getClass();
  
      sourceUrl_ = value;
    }

    public static final int MIME_FIELD_NUMBER = 14;
    private java.lang.String mime_;
    @java.lang.Override
    public java.lang.String getMime() {
      return mime_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getMimeBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(mime_);
    }
    private void setMime(
        java.lang.String value) {
      java.lang.Class<?> valueClass = value.getClass();
  
      mime_ = value;
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.MediaInfo)
        com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfoOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public java.lang.String getExt() {
        return instance.getExt();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getExtBytes() {
        return instance.getExtBytes();
      }
      public Builder setExt(
          java.lang.String value) {
        copyOnWrite();
        instance.setExt(value);
        return this;
      }

      @java.lang.Override
      public java.lang.String getHash() {
        return instance.getHash();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getHashBytes() {
        return instance.getHashBytes();
      }
      public Builder setHash(
          java.lang.String value) {
        copyOnWrite();
        instance.setHash(value);
        return this;
      }

      @java.lang.Override
      public java.lang.String getName() {
        return instance.getName();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      public Builder setName(
          java.lang.String value) {
        copyOnWrite();
        instance.setName(value);
        return this;
      }

      @java.lang.Override
      public long getDuration() {
        return instance.getDuration();
      }
      public Builder setDuration(long value) {
        copyOnWrite();
        instance.setDuration(value);
        return this;
      }

      @java.lang.Override
      public long getMixid() {
        return instance.getMixid();
      }
      public Builder setMixid(long value) {
        copyOnWrite();
        instance.setMixid(value);
        return this;
      }

      @java.lang.Override
      public long getSize() {
        return instance.getSize();
      }
      public Builder setSize(long value) {
        copyOnWrite();
        instance.setSize(value);
        return this;
      }

      @java.lang.Override
      public int getBitrate() {
        return instance.getBitrate();
      }
      public Builder setBitrate(int value) {
        copyOnWrite();
        instance.setBitrate(value);
        return this;
      }

      @java.lang.Override
      public long getAlbumId() {
        return instance.getAlbumId();
      }
      public Builder setAlbumId(long value) {
        copyOnWrite();
        instance.setAlbumId(value);
        return this;
      }

      @java.lang.Override
      public int getSpecialId() {
        return instance.getSpecialId();
      }
      public Builder setSpecialId(int value) {
        copyOnWrite();
        instance.setSpecialId(value);
        return this;
      }

      @java.lang.Override
      public int getDownloaded() {
        return instance.getDownloaded();
      }
      public Builder setDownloaded(int value) {
        copyOnWrite();
        instance.setDownloaded(value);
        return this;
      }

      @java.lang.Override
      public long getSource() {
        return instance.getSource();
      }
      public Builder setSource(long value) {
        copyOnWrite();
        instance.setSource(value);
        return this;
      }

      @java.lang.Override
      public int getSourceType() {
        return instance.getSourceType();
      }
      public Builder setSourceType(int value) {
        copyOnWrite();
        instance.setSourceType(value);
        return this;
      }

      @java.lang.Override
      public java.lang.String getSourceUrl() {
        return instance.getSourceUrl();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getSourceUrlBytes() {
        return instance.getSourceUrlBytes();
      }
      public Builder setSourceUrl(
          java.lang.String value) {
        copyOnWrite();
        instance.setSourceUrl(value);
        return this;
      }

      @java.lang.Override
      public java.lang.String getMime() {
        return instance.getMime();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getMimeBytes() {
        return instance.getMimeBytes();
      }
      public Builder setMime(
          java.lang.String value) {
        copyOnWrite();
        instance.setMime(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.MediaInfo)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "ext_",
              "hash_",
              "name_",
              "duration_",
              "mixid_",
              "size_",
              "bitrate_",
              "albumId_",
              "specialId_",
              "downloaded_",
              "source_",
              "sourceType_",
              "sourceUrl_",
              "mime_",
            };
            java.lang.String info =
                "\u0000\u000e\u0000\u0000\u0001\u000e\u000e\u0000\u0000\u0000\u0001\u0208\u0002\u0208" +
                "\u0003\u0208\u0004\u0002\u0005\u0002\u0006\u0002\u0007\u0004\b\u0002\t\u0004\n\u0004" +
                "\u000b\u0002\f\u0004\r\u0208\u000e\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }

    // @@protoc_insertion_point(class_scope:datacollect.MediaInfo)
    private static final com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo DEFAULT_INSTANCE;
    static {
      MediaInfo defaultInstance = new MediaInfo();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        MediaInfo.class, defaultInstance);
    }

    public static com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<MediaInfo> PARSER;
  }

  public interface PlayerOperationDataOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.PlayerOperationData)
      com.google.protobuf.MessageLiteOrBuilder {

    long getSeqTag();

    java.lang.String getWorker();
    com.google.protobuf.ByteString
        getWorkerBytes();

    long getTime();

    int getTypeId();

    boolean hasMediaInfo();
    com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo getMediaInfo();

    long getSeekPos();

    int getErrorCode();
  }
  public  static final class PlayerOperationData extends
      com.google.protobuf.GeneratedMessageLite<
          PlayerOperationData, PlayerOperationData.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.PlayerOperationData)
      PlayerOperationDataOrBuilder {
    private PlayerOperationData() {
      worker_ = "";
    }
    public static final int SEQTAG_FIELD_NUMBER = 1;
    private long seqTag_;
    @java.lang.Override
    public long getSeqTag() {
      return seqTag_;
    }
    private void setSeqTag(long value) {
      
      seqTag_ = value;
    }

    public static final int WORKER_FIELD_NUMBER = 2;
    private java.lang.String worker_;
    @java.lang.Override
    public java.lang.String getWorker() {
      return worker_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getWorkerBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(worker_);
    }
    private void setWorker(
        java.lang.String value) {
      java.lang.Class<?> valueClass = value.getClass();
  
      worker_ = value;
    }

    public static final int TIME_FIELD_NUMBER = 3;
    private long time_;
    @java.lang.Override
    public long getTime() {
      return time_;
    }
    private void setTime(long value) {
      
      time_ = value;
    }

    public static final int TYPEID_FIELD_NUMBER = 4;
    private int typeId_;
    @java.lang.Override
    public int getTypeId() {
      return typeId_;
    }
    private void setTypeId(int value) {
      
      typeId_ = value;
    }

    public static final int MEDIAINFO_FIELD_NUMBER = 5;
    private com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo mediaInfo_;
    @java.lang.Override
    public boolean hasMediaInfo() {
      return mediaInfo_ != null;
    }
    @java.lang.Override
    public com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo getMediaInfo() {
      return mediaInfo_ == null ? com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo.getDefaultInstance() : mediaInfo_;
    }
    private void setMediaInfo(com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo value) {
      value.getClass();
  mediaInfo_ = value;
      
      }
    @java.lang.SuppressWarnings({"ReferenceEquality"})

    public static final int SEEKPOS_FIELD_NUMBER = 6;
    private long seekPos_;
    @java.lang.Override
    public long getSeekPos() {
      return seekPos_;
    }
    private void setSeekPos(long value) {
      
      seekPos_ = value;
    }

    public static final int ERRORCODE_FIELD_NUMBER = 7;
    private int errorCode_;
    @java.lang.Override
    public int getErrorCode() {
      return errorCode_;
    }
    private void setErrorCode(int value) {
      
      errorCode_ = value;
    }

    public static com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.PlayerOperationData)
        com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationDataOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public long getSeqTag() {
        return instance.getSeqTag();
      }
      public Builder setSeqTag(long value) {
        copyOnWrite();
        instance.setSeqTag(value);
        return this;
      }

      @java.lang.Override
      public java.lang.String getWorker() {
        return instance.getWorker();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getWorkerBytes() {
        return instance.getWorkerBytes();
      }
      public Builder setWorker(
          java.lang.String value) {
        copyOnWrite();
        instance.setWorker(value);
        return this;
      }

      @java.lang.Override
      public long getTime() {
        return instance.getTime();
      }
      public Builder setTime(long value) {
        copyOnWrite();
        instance.setTime(value);
        return this;
      }

      @java.lang.Override
      public int getTypeId() {
        return instance.getTypeId();
      }
      public Builder setTypeId(int value) {
        copyOnWrite();
        instance.setTypeId(value);
        return this;
      }

      @java.lang.Override
      public boolean hasMediaInfo() {
        return instance.hasMediaInfo();
      }
      @java.lang.Override
      public com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo getMediaInfo() {
        return instance.getMediaInfo();
      }
      public Builder setMediaInfo(com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.MediaInfo value) {
        copyOnWrite();
        instance.setMediaInfo(value);
        return this;
        }

      @java.lang.Override
      public long getSeekPos() {
        return instance.getSeekPos();
      }
      public Builder setSeekPos(long value) {
        copyOnWrite();
        instance.setSeekPos(value);
        return this;
      }

      @java.lang.Override
      public int getErrorCode() {
        return instance.getErrorCode();
      }
      public Builder setErrorCode(int value) {
        copyOnWrite();
        instance.setErrorCode(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.PlayerOperationData)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "seqTag_",
              "worker_",
              "time_",
              "typeId_",
              "mediaInfo_",
              "seekPos_",
              "errorCode_",
            };
            java.lang.String info =
                "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0000\u0000\u0001\u0002\u0002\u0208" +
                "\u0003\u0002\u0004\u0004\u0005\t\u0006\u0002\u0007\u0004";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }

    // @@protoc_insertion_point(class_scope:datacollect.PlayerOperationData)
    private static final com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData DEFAULT_INSTANCE;
    static {
      PlayerOperationData defaultInstance = new PlayerOperationData();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        PlayerOperationData.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<PlayerOperationData> PARSER;
  }

  public interface PlayerOperationDatasOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.PlayerOperationDatas)
      com.google.protobuf.MessageLiteOrBuilder {

    java.util.List<com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData> 
        getDatasList();
    com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData getDatas(int index);
    int getDatasCount();
  }
  public  static final class PlayerOperationDatas extends
      com.google.protobuf.GeneratedMessageLite<
          PlayerOperationDatas, PlayerOperationDatas.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.PlayerOperationDatas)
      PlayerOperationDatasOrBuilder {
    private PlayerOperationDatas() {
      datas_ = emptyProtobufList();
    }
    public static final int DATAS_FIELD_NUMBER = 1;
    private com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData> datas_;
    @java.lang.Override
    public java.util.List<com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData> getDatasList() {
      return datas_;
    }
    @java.lang.Override
    public int getDatasCount() {
      return datas_.size();
    }
    @java.lang.Override
    public com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData getDatas(int index) {
      return datas_.get(index);
    }
    private void ensureDatasIsMutable() {
      com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData> tmp = datas_;
      if (!tmp.isModifiable()) {
        datas_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    private void addDatas(com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData value) {
      value.getClass();
  ensureDatasIsMutable();
      datas_.add(value);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationDatas, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.PlayerOperationDatas)
        com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationDatasOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationDatas.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public java.util.List<com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData> getDatasList() {
        return java.util.Collections.unmodifiableList(
            instance.getDatasList());
      }
      @java.lang.Override
      public int getDatasCount() {
        return instance.getDatasCount();
      }/**
       * <code>repeated .datacollect.PlayerOperationData datas = 1;</code>
       */
      @java.lang.Override
      public com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData getDatas(int index) {
        return instance.getDatas(index);
      }
      public Builder addDatas(com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData value) {
        copyOnWrite();
        instance.addDatas(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.PlayerOperationDatas)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationDatas();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "datas_",
              com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationData.class,
            };
            java.lang.String info =
                "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationDatas> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationDatas.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationDatas>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }

    // @@protoc_insertion_point(class_scope:datacollect.PlayerOperationDatas)
    private static final com.zaltatro.common.datacollect.senter.vo.PlayerOperationVo.PlayerOperationDatas DEFAULT_INSTANCE;
    static {
      PlayerOperationDatas defaultInstance = new PlayerOperationDatas();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        PlayerOperationDatas.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<PlayerOperationDatas> PARSER;
  }

  static {
  }

  // @@protoc_insertion_point(outer_class_scope)
}
