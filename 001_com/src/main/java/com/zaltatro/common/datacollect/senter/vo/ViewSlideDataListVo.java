// Made by protoc 3.21.12 (--java_out=lite) from 001_com/src/main/proto/datacollect/view_slide_data.proto, then cut down
// to the members the app uses (one parseFrom, no *Bytes setters, clear/merge/remove or index variants).

package com.zaltatro.common.datacollect.senter.vo;

public final class ViewSlideDataListVo {
  private ViewSlideDataListVo() {}
  public interface ViewSlideDataOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.ViewSlideData)
      com.google.protobuf.MessageLiteOrBuilder {

    int getTypeId();

    long getTime();

    int getPath();

    long getParentPath();

    int getStartX();

    int getStartY();

    int getEndX();

    int getEndY();

    int getContent();
  }
  public  static final class ViewSlideData extends
      com.google.protobuf.GeneratedMessageLite<
          ViewSlideData, ViewSlideData.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.ViewSlideData)
      ViewSlideDataOrBuilder {
    private ViewSlideData() {
    }
    public static final int TYPEID_FIELD_NUMBER = 1;
    private int typeId_;
    @java.lang.Override
    public int getTypeId() {
      return typeId_;
    }
    private void setTypeId(int value) {
      
      typeId_ = value;
    }

    public static final int TIME_FIELD_NUMBER = 2;
    private long time_;
    @java.lang.Override
    public long getTime() {
      return time_;
    }
    private void setTime(long value) {
      
      time_ = value;
    }

    public static final int PATH_FIELD_NUMBER = 3;
    private int path_;
    @java.lang.Override
    public int getPath() {
      return path_;
    }
    private void setPath(int value) {
      
      path_ = value;
    }

    public static final int PARENTPATH_FIELD_NUMBER = 4;
    private long parentPath_;
    @java.lang.Override
    public long getParentPath() {
      return parentPath_;
    }
    private void setParentPath(long value) {
      
      parentPath_ = value;
    }

    public static final int STARTX_FIELD_NUMBER = 5;
    private int startX_;
    @java.lang.Override
    public int getStartX() {
      return startX_;
    }
    private void setStartX(int value) {
      
      startX_ = value;
    }

    public static final int STARTY_FIELD_NUMBER = 6;
    private int startY_;
    @java.lang.Override
    public int getStartY() {
      return startY_;
    }
    private void setStartY(int value) {
      
      startY_ = value;
    }

    public static final int ENDX_FIELD_NUMBER = 7;
    private int endX_;
    @java.lang.Override
    public int getEndX() {
      return endX_;
    }
    private void setEndX(int value) {
      
      endX_ = value;
    }

    public static final int ENDY_FIELD_NUMBER = 8;
    private int endY_;
    @java.lang.Override
    public int getEndY() {
      return endY_;
    }
    private void setEndY(int value) {
      
      endY_ = value;
    }

    public static final int CONTENT_FIELD_NUMBER = 9;
    private int content_;
    @java.lang.Override
    public int getContent() {
      return content_;
    }
    private void setContent(int value) {
      
      content_ = value;
    }

    public static com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.ViewSlideData)
        com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideDataOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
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
      public long getTime() {
        return instance.getTime();
      }
      public Builder setTime(long value) {
        copyOnWrite();
        instance.setTime(value);
        return this;
      }

      @java.lang.Override
      public int getPath() {
        return instance.getPath();
      }
      public Builder setPath(int value) {
        copyOnWrite();
        instance.setPath(value);
        return this;
      }

      @java.lang.Override
      public long getParentPath() {
        return instance.getParentPath();
      }
      public Builder setParentPath(long value) {
        copyOnWrite();
        instance.setParentPath(value);
        return this;
      }

      @java.lang.Override
      public int getStartX() {
        return instance.getStartX();
      }
      public Builder setStartX(int value) {
        copyOnWrite();
        instance.setStartX(value);
        return this;
      }

      @java.lang.Override
      public int getStartY() {
        return instance.getStartY();
      }
      public Builder setStartY(int value) {
        copyOnWrite();
        instance.setStartY(value);
        return this;
      }

      @java.lang.Override
      public int getEndX() {
        return instance.getEndX();
      }
      public Builder setEndX(int value) {
        copyOnWrite();
        instance.setEndX(value);
        return this;
      }

      @java.lang.Override
      public int getEndY() {
        return instance.getEndY();
      }
      public Builder setEndY(int value) {
        copyOnWrite();
        instance.setEndY(value);
        return this;
      }

      @java.lang.Override
      public int getContent() {
        return instance.getContent();
      }
      public Builder setContent(int value) {
        copyOnWrite();
        instance.setContent(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.ViewSlideData)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "typeId_",
              "time_",
              "path_",
              "parentPath_",
              "startX_",
              "startY_",
              "endX_",
              "endY_",
              "content_",
            };
            java.lang.String info =
                "\u0000\t\u0000\u0000\u0001\t\t\u0000\u0000\u0000\u0001\u0004\u0002\u0002\u0003\u0004" +
                "\u0004\u0002\u0005\u0004\u0006\u0004\u0007\u0004\b\u0004\t\u0004";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData>(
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

    // @@protoc_insertion_point(class_scope:datacollect.ViewSlideData)
    private static final com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData DEFAULT_INSTANCE;
    static {
      ViewSlideData defaultInstance = new ViewSlideData();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        ViewSlideData.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<ViewSlideData> PARSER;
  }

  public interface ViewSlideDatasOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.ViewSlideDatas)
      com.google.protobuf.MessageLiteOrBuilder {

    java.util.List<com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData> 
        getViewSlideDataList();
    com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData getViewSlideData(int index);
    int getViewSlideDataCount();
  }
  public  static final class ViewSlideDatas extends
      com.google.protobuf.GeneratedMessageLite<
          ViewSlideDatas, ViewSlideDatas.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.ViewSlideDatas)
      ViewSlideDatasOrBuilder {
    private ViewSlideDatas() {
      viewSlideData_ = emptyProtobufList();
    }
    public static final int VIEWSLIDEDATA_FIELD_NUMBER = 1;
    private com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData> viewSlideData_;
    @java.lang.Override
    public java.util.List<com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData> getViewSlideDataList() {
      return viewSlideData_;
    }
    @java.lang.Override
    public int getViewSlideDataCount() {
      return viewSlideData_.size();
    }
    @java.lang.Override
    public com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData getViewSlideData(int index) {
      return viewSlideData_.get(index);
    }
    private void ensureViewSlideDataIsMutable() {
      com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData> tmp = viewSlideData_;
      if (!tmp.isModifiable()) {
        viewSlideData_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    private void addViewSlideData(com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData value) {
      value.getClass();
  ensureViewSlideDataIsMutable();
      viewSlideData_.add(value);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideDatas, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.ViewSlideDatas)
        com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideDatasOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideDatas.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public java.util.List<com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData> getViewSlideDataList() {
        return java.util.Collections.unmodifiableList(
            instance.getViewSlideDataList());
      }
      @java.lang.Override
      public int getViewSlideDataCount() {
        return instance.getViewSlideDataCount();
      }/**
       * <code>repeated .datacollect.ViewSlideData viewSlideData = 1;</code>
       */
      @java.lang.Override
      public com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData getViewSlideData(int index) {
        return instance.getViewSlideData(index);
      }
      public Builder addViewSlideData(com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData value) {
        copyOnWrite();
        instance.addViewSlideData(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.ViewSlideDatas)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideDatas();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "viewSlideData_",
              com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideData.class,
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
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideDatas> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideDatas.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideDatas>(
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

    // @@protoc_insertion_point(class_scope:datacollect.ViewSlideDatas)
    private static final com.zaltatro.common.datacollect.senter.vo.ViewSlideDataListVo.ViewSlideDatas DEFAULT_INSTANCE;
    static {
      ViewSlideDatas defaultInstance = new ViewSlideDatas();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        ViewSlideDatas.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<ViewSlideDatas> PARSER;
  }

  static {
  }

  // @@protoc_insertion_point(outer_class_scope)
}
