// Made by protoc 3.21.12 (--java_out=lite) from 001_com/src/main/proto/datacollect/page_data.proto, then cut down
// to the members the app uses (one parseFrom, no *Bytes setters, clear/merge/remove or index variants).

package com.zaltatro.common.datacollect.senter.vo;

public final class PageDataListVo {
  private PageDataListVo() {}
  public interface PageDataOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.PageData)
      com.google.protobuf.MessageLiteOrBuilder {

    int getTypeId();

    long getTime();

    int getContent();

    long getPath();

    long getLastPath();

    java.lang.String getUrl();
    com.google.protobuf.ByteString
        getUrlBytes();
  }
  public  static final class PageData extends
      com.google.protobuf.GeneratedMessageLite<
          PageData, PageData.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.PageData)
      PageDataOrBuilder {
    private PageData() {
      url_ = "";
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

    public static final int CONTENT_FIELD_NUMBER = 3;
    private int content_;
    @java.lang.Override
    public int getContent() {
      return content_;
    }
    private void setContent(int value) {
      
      content_ = value;
    }

    public static final int PATH_FIELD_NUMBER = 4;
    private long path_;
    @java.lang.Override
    public long getPath() {
      return path_;
    }
    private void setPath(long value) {
      
      path_ = value;
    }

    public static final int LASTPATH_FIELD_NUMBER = 5;
    private long lastPath_;
    @java.lang.Override
    public long getLastPath() {
      return lastPath_;
    }
    private void setLastPath(long value) {
      
      lastPath_ = value;
    }

    public static final int URL_FIELD_NUMBER = 6;
    private java.lang.String url_;
    @java.lang.Override
    public java.lang.String getUrl() {
      return url_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getUrlBytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(url_);
    }
    private void setUrl(
        java.lang.String value) {
      java.lang.Class<?> valueClass = value.getClass();
  
      url_ = value;
    }

    public static com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.PageData)
        com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageDataOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData.newBuilder()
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
      public int getContent() {
        return instance.getContent();
      }
      public Builder setContent(int value) {
        copyOnWrite();
        instance.setContent(value);
        return this;
      }

      @java.lang.Override
      public long getPath() {
        return instance.getPath();
      }
      public Builder setPath(long value) {
        copyOnWrite();
        instance.setPath(value);
        return this;
      }

      @java.lang.Override
      public long getLastPath() {
        return instance.getLastPath();
      }
      public Builder setLastPath(long value) {
        copyOnWrite();
        instance.setLastPath(value);
        return this;
      }

      @java.lang.Override
      public java.lang.String getUrl() {
        return instance.getUrl();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getUrlBytes() {
        return instance.getUrlBytes();
      }
      public Builder setUrl(
          java.lang.String value) {
        copyOnWrite();
        instance.setUrl(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.PageData)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "typeId_",
              "time_",
              "content_",
              "path_",
              "lastPath_",
              "url_",
            };
            java.lang.String info =
                "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0004\u0002\u0002" +
                "\u0003\u0004\u0004\u0002\u0005\u0002\u0006\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData>(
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

    // @@protoc_insertion_point(class_scope:datacollect.PageData)
    private static final com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData DEFAULT_INSTANCE;
    static {
      PageData defaultInstance = new PageData();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        PageData.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<PageData> PARSER;
  }

  public interface PageDatasOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.PageDatas)
      com.google.protobuf.MessageLiteOrBuilder {

    java.util.List<com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData> 
        getPageDataList();
    com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData getPageData(int index);
    int getPageDataCount();
  }
  public  static final class PageDatas extends
      com.google.protobuf.GeneratedMessageLite<
          PageDatas, PageDatas.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.PageDatas)
      PageDatasOrBuilder {
    private PageDatas() {
      pageData_ = emptyProtobufList();
    }
    public static final int PAGEDATA_FIELD_NUMBER = 1;
    private com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData> pageData_;
    @java.lang.Override
    public java.util.List<com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData> getPageDataList() {
      return pageData_;
    }
    @java.lang.Override
    public int getPageDataCount() {
      return pageData_.size();
    }
    @java.lang.Override
    public com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData getPageData(int index) {
      return pageData_.get(index);
    }
    private void ensurePageDataIsMutable() {
      com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData> tmp = pageData_;
      if (!tmp.isModifiable()) {
        pageData_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    private void addPageData(com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData value) {
      value.getClass();
  ensurePageDataIsMutable();
      pageData_.add(value);
    }
    private void addAllPageData(
        java.lang.Iterable<? extends com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData> values) {
      ensurePageDataIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, pageData_);
    }
    private void clearPageData() {
      pageData_ = emptyProtobufList();
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageDatas, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.PageDatas)
        com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageDatasOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageDatas.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public java.util.List<com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData> getPageDataList() {
        return java.util.Collections.unmodifiableList(
            instance.getPageDataList());
      }
      @java.lang.Override
      public int getPageDataCount() {
        return instance.getPageDataCount();
      }/**
       * <code>repeated .datacollect.PageData pageData = 1;</code>
       */
      @java.lang.Override
      public com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData getPageData(int index) {
        return instance.getPageData(index);
      }
      public Builder addPageData(com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData value) {
        copyOnWrite();
        instance.addPageData(value);
        return this;
      }
      public Builder addAllPageData(
          java.lang.Iterable<? extends com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData> values) {
        copyOnWrite();
        instance.addAllPageData(values);
        return this;
      }
      public Builder clearPageData() {
        copyOnWrite();
        instance.clearPageData();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.PageDatas)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageDatas();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "pageData_",
              com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageData.class,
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
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageDatas> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageDatas.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageDatas>(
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

    // @@protoc_insertion_point(class_scope:datacollect.PageDatas)
    private static final com.zaltatro.common.datacollect.senter.vo.PageDataListVo.PageDatas DEFAULT_INSTANCE;
    static {
      PageDatas defaultInstance = new PageDatas();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        PageDatas.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<PageDatas> PARSER;
  }

  static {
  }

  // @@protoc_insertion_point(outer_class_scope)
}
