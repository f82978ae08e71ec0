// Made by protoc 3.21.12 (--java_out=lite) from 001_com/src/main/proto/datacollect/view_list_bs_data.proto, then cut down
// to the members the app uses (one parseFrom, no *Bytes setters, clear/merge/remove or index variants).

package com.zaltatro.common.datacollect.senter.vo;

public final class ViewListBSDataListVo {
  private ViewListBSDataListVo() {}
  public interface ViewListBSDataOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.ViewListBSData)
      com.google.protobuf.MessageLiteOrBuilder {

    int getPath();

    long getParentPath();

    long getTime();

    int getStartRow();

    int getEndRow();

    java.util.List<java.lang.Long> getExpoContentIdList();
    int getExpoContentIdCount();
    long getExpoContentId(int index);
  }
  public  static final class ViewListBSData extends
      com.google.protobuf.GeneratedMessageLite<
          ViewListBSData, ViewListBSData.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.ViewListBSData)
      ViewListBSDataOrBuilder {
    private ViewListBSData() {
      expoContentId_ = emptyLongList();
    }
    public static final int PATH_FIELD_NUMBER = 1;
    private int path_;
    @java.lang.Override
    public int getPath() {
      return path_;
    }
    private void setPath(int value) {
      
      path_ = value;
    }

    public static final int PARENTPATH_FIELD_NUMBER = 2;
    private long parentPath_;
    @java.lang.Override
    public long getParentPath() {
      return parentPath_;
    }
    private void setParentPath(long value) {
      
      parentPath_ = value;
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

    public static final int STARTROW_FIELD_NUMBER = 4;
    private int startRow_;
    @java.lang.Override
    public int getStartRow() {
      return startRow_;
    }
    private void setStartRow(int value) {
      
      startRow_ = value;
    }

    public static final int ENDROW_FIELD_NUMBER = 5;
    private int endRow_;
    @java.lang.Override
    public int getEndRow() {
      return endRow_;
    }
    private void setEndRow(int value) {
      
      endRow_ = value;
    }

    public static final int EXPOCONTENTID_FIELD_NUMBER = 6;
    private com.google.protobuf.Internal.LongList expoContentId_;
    @java.lang.Override
    public java.util.List<java.lang.Long>
        getExpoContentIdList() {
      return expoContentId_;
    }
    @java.lang.Override
    public int getExpoContentIdCount() {
      return expoContentId_.size();
    }
    @java.lang.Override
    public long getExpoContentId(int index) {
      return expoContentId_.getLong(index);
    }
    private int expoContentIdMemoizedSerializedSize = -1;
    private void ensureExpoContentIdIsMutable() {
      com.google.protobuf.Internal.LongList tmp = expoContentId_;
      if (!tmp.isModifiable()) {
        expoContentId_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    private void addExpoContentId(long value) {
      ensureExpoContentIdIsMutable();
      expoContentId_.addLong(value);
    }

    public static com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.ViewListBSData)
        com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSDataOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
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
      public long getTime() {
        return instance.getTime();
      }
      public Builder setTime(long value) {
        copyOnWrite();
        instance.setTime(value);
        return this;
      }

      @java.lang.Override
      public int getStartRow() {
        return instance.getStartRow();
      }
      public Builder setStartRow(int value) {
        copyOnWrite();
        instance.setStartRow(value);
        return this;
      }

      @java.lang.Override
      public int getEndRow() {
        return instance.getEndRow();
      }
      public Builder setEndRow(int value) {
        copyOnWrite();
        instance.setEndRow(value);
        return this;
      }

      @java.lang.Override
      public java.util.List<java.lang.Long>
          getExpoContentIdList() {
        return java.util.Collections.unmodifiableList(
            instance.getExpoContentIdList());
      }
      @java.lang.Override
      public int getExpoContentIdCount() {
        return instance.getExpoContentIdCount();
      }
      @java.lang.Override
      public long getExpoContentId(int index) {
        return instance.getExpoContentId(index);
      }
      public Builder addExpoContentId(long value) {
        copyOnWrite();
        instance.addExpoContentId(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.ViewListBSData)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "path_",
              "parentPath_",
              "time_",
              "startRow_",
              "endRow_",
              "expoContentId_",
            };
            java.lang.String info =
                "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0001\u0000\u0001\u0004\u0002\u0002" +
                "\u0003\u0002\u0004\u0004\u0005\u0004\u0006%";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData>(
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

    // @@protoc_insertion_point(class_scope:datacollect.ViewListBSData)
    private static final com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData DEFAULT_INSTANCE;
    static {
      ViewListBSData defaultInstance = new ViewListBSData();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        ViewListBSData.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<ViewListBSData> PARSER;
  }

  public interface ViewListBSDatasOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.ViewListBSDatas)
      com.google.protobuf.MessageLiteOrBuilder {

    java.util.List<com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData> 
        getViewListBSDataList();
    com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData getViewListBSData(int index);
    int getViewListBSDataCount();
  }
  public  static final class ViewListBSDatas extends
      com.google.protobuf.GeneratedMessageLite<
          ViewListBSDatas, ViewListBSDatas.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.ViewListBSDatas)
      ViewListBSDatasOrBuilder {
    private ViewListBSDatas() {
      viewListBSData_ = emptyProtobufList();
    }
    public static final int VIEWLISTBSDATA_FIELD_NUMBER = 1;
    private com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData> viewListBSData_;
    @java.lang.Override
    public java.util.List<com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData> getViewListBSDataList() {
      return viewListBSData_;
    }
    @java.lang.Override
    public int getViewListBSDataCount() {
      return viewListBSData_.size();
    }
    @java.lang.Override
    public com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData getViewListBSData(int index) {
      return viewListBSData_.get(index);
    }
    private void ensureViewListBSDataIsMutable() {
      com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData> tmp = viewListBSData_;
      if (!tmp.isModifiable()) {
        viewListBSData_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    private void addViewListBSData(com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData value) {
      value.getClass();
  ensureViewListBSDataIsMutable();
      viewListBSData_.add(value);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSDatas, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.ViewListBSDatas)
        com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSDatasOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSDatas.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public java.util.List<com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData> getViewListBSDataList() {
        return java.util.Collections.unmodifiableList(
            instance.getViewListBSDataList());
      }
      @java.lang.Override
      public int getViewListBSDataCount() {
        return instance.getViewListBSDataCount();
      }/**
       * <code>repeated .datacollect.ViewListBSData viewListBSData = 1;</code>
       */
      @java.lang.Override
      public com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData getViewListBSData(int index) {
        return instance.getViewListBSData(index);
      }
      public Builder addViewListBSData(com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData value) {
        copyOnWrite();
        instance.addViewListBSData(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.ViewListBSDatas)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSDatas();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "viewListBSData_",
              com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSData.class,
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
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSDatas> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSDatas.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSDatas>(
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

    // @@protoc_insertion_point(class_scope:datacollect.ViewListBSDatas)
    private static final com.zaltatro.common.datacollect.senter.vo.ViewListBSDataListVo.ViewListBSDatas DEFAULT_INSTANCE;
    static {
      ViewListBSDatas defaultInstance = new ViewListBSDatas();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        ViewListBSDatas.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<ViewListBSDatas> PARSER;
  }

  static {
  }

  // @@protoc_insertion_point(outer_class_scope)
}
