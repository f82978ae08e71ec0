// Made by protoc 3.21.12 (--java_out=lite) from 001_com/src/main/proto/datacollect/view_click_data.proto, then cut down
// to the members the app uses (one parseFrom, no *Bytes setters, clear/merge/remove or index variants).

package com.zaltatro.common.datacollect.senter.vo;

public final class ViewClickDataListVo {
  private ViewClickDataListVo() {}
  public interface ViewClickDataOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.ViewClickData)
      com.google.protobuf.MessageLiteOrBuilder {

    int getTypeId();

    long getTime();

    int getPath();

    long getParentPath();

    int getStartX();

    int getStartY();

    int getContent();

    long getExpoContentId();

    int getRow();
  }
  public  static final class ViewClickData extends
      com.google.protobuf.GeneratedMessageLite<
          ViewClickData, ViewClickData.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.ViewClickData)
      ViewClickDataOrBuilder {
    private ViewClickData() {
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

    public static final int CONTENT_FIELD_NUMBER = 7;
    private int content_;
    @java.lang.Override
    public int getContent() {
      return content_;
    }
    private void setContent(int value) {
      
      content_ = value;
    }

    public static final int EXPOCONTENTID_FIELD_NUMBER = 8;
    private long expoContentId_;
    @java.lang.Override
    public long getExpoContentId() {
      return expoContentId_;
    }
    private void setExpoContentId(long value) {
      
      expoContentId_ = value;
    }

    public static final int ROW_FIELD_NUMBER = 9;
    private int row_;
    @java.lang.Override
    public int getRow() {
      return row_;
    }
    private void setRow(int value) {
      
      row_ = value;
    }

    public static com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.ViewClickData)
        com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickDataOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData.newBuilder()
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
      public int getContent() {
        return instance.getContent();
      }
      public Builder setContent(int value) {
        copyOnWrite();
        instance.setContent(value);
        return this;
      }

      @java.lang.Override
      public long getExpoContentId() {
        return instance.getExpoContentId();
      }
      public Builder setExpoContentId(long value) {
        copyOnWrite();
        instance.setExpoContentId(value);
        return this;
      }

      @java.lang.Override
      public int getRow() {
        return instance.getRow();
      }
      public Builder setRow(int value) {
        copyOnWrite();
        instance.setRow(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.ViewClickData)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData();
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
              "content_",
              "expoContentId_",
              "row_",
            };
            java.lang.String info =
                "\u0000\t\u0000\u0000\u0001\t\t\u0000\u0000\u0000\u0001\u0004\u0002\u0002\u0003\u0004" +
                "\u0004\u0002\u0005\u0004\u0006\u0004\u0007\u0004\b\u0002\t\u0004";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData>(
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

    // @@protoc_insertion_point(class_scope:datacollect.ViewClickData)
    private static final com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData DEFAULT_INSTANCE;
    static {
      ViewClickData defaultInstance = new ViewClickData();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        ViewClickData.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<ViewClickData> PARSER;
  }

  public interface ViewClickDatasOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.ViewClickDatas)
      com.google.protobuf.MessageLiteOrBuilder {

    java.util.List<com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData> 
        getViewClickDataList();
    com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData getViewClickData(int index);
    int getViewClickDataCount();
  }
  public  static final class ViewClickDatas extends
      com.google.protobuf.GeneratedMessageLite<
          ViewClickDatas, ViewClickDatas.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.ViewClickDatas)
      ViewClickDatasOrBuilder {
    private ViewClickDatas() {
      viewClickData_ = emptyProtobufList();
    }
    public static final int VIEWCLICKDATA_FIELD_NUMBER = 1;
    private com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData> viewClickData_;
    @java.lang.Override
    public java.util.List<com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData> getViewClickDataList() {
      return viewClickData_;
    }
    @java.lang.Override
    public int getViewClickDataCount() {
      return viewClickData_.size();
    }
    @java.lang.Override
    public com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData getViewClickData(int index) {
      return viewClickData_.get(index);
    }
    private void ensureViewClickDataIsMutable() {
      com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData> tmp = viewClickData_;
      if (!tmp.isModifiable()) {
        viewClickData_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    private void addViewClickData(com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData value) {
      value.getClass();
  ensureViewClickDataIsMutable();
      viewClickData_.add(value);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickDatas, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.ViewClickDatas)
        com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickDatasOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickDatas.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public java.util.List<com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData> getViewClickDataList() {
        return java.util.Collections.unmodifiableList(
            instance.getViewClickDataList());
      }
      @java.lang.Override
      public int getViewClickDataCount() {
        return instance.getViewClickDataCount();
      }/**
       * <code>repeated .datacollect.ViewClickData viewClickData = 1;</code>
       */
      @java.lang.Override
      public com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData getViewClickData(int index) {
        return instance.getViewClickData(index);
      }
      public Builder addViewClickData(com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData value) {
        copyOnWrite();
        instance.addViewClickData(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.ViewClickDatas)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickDatas();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "viewClickData_",
              com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickData.class,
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
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickDatas> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickDatas.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickDatas>(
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

    // @@protoc_insertion_point(class_scope:datacollect.ViewClickDatas)
    private static final com.zaltatro.common.datacollect.senter.vo.ViewClickDataListVo.ViewClickDatas DEFAULT_INSTANCE;
    static {
      ViewClickDatas defaultInstance = new ViewClickDatas();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        ViewClickDatas.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<ViewClickDatas> PARSER;
  }

  static {
  }

  // @@protoc_insertion_point(outer_class_scope)
}
