// Made by protoc 3.21.12 (--java_out=lite) from 001_com/src/main/proto/datacollect/file_operate.proto, then cut down
// to the members the app uses (one parseFrom, no *Bytes setters, clear/merge/remove or index variants).

package com.zaltatro.common.datacollect.senter.vo;

public final class FileOperateVo {
  private FileOperateVo() {}
  public interface FileOperateDataOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.FileOperateData)
      com.google.protobuf.MessageLiteOrBuilder {

    int getTypeId();

    long getTime();

    java.lang.String getExt();
    com.google.protobuf.ByteString
        getExtBytes();

    java.lang.String getName();
    com.google.protobuf.ByteString
        getNameBytes();
  }
  public  static final class FileOperateData extends
      com.google.protobuf.GeneratedMessageLite<
          FileOperateData, FileOperateData.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.FileOperateData)
      FileOperateDataOrBuilder {
    private FileOperateData() {
      ext_ = "";
      name_ = "";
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

    public static final int EXT_FIELD_NUMBER = 3;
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

    public static final int NAME_FIELD_NUMBER = 4;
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

    public static com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.FileOperateData)
        com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateDataOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData.newBuilder()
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

      // @@protoc_insertion_point(builder_scope:datacollect.FileOperateData)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "typeId_",
              "time_",
              "ext_",
              "name_",
            };
            java.lang.String info =
                "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0004\u0002\u0002" +
                "\u0003\u0208\u0004\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData>(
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

    // @@protoc_insertion_point(class_scope:datacollect.FileOperateData)
    private static final com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData DEFAULT_INSTANCE;
    static {
      FileOperateData defaultInstance = new FileOperateData();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        FileOperateData.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<FileOperateData> PARSER;
  }

  public interface FileOperateDatasOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.FileOperateDatas)
      com.google.protobuf.MessageLiteOrBuilder {

    java.util.List<com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData> 
        getDataList();
    com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData getData(int index);
    int getDataCount();
  }
  public  static final class FileOperateDatas extends
      com.google.protobuf.GeneratedMessageLite<
          FileOperateDatas, FileOperateDatas.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.FileOperateDatas)
      FileOperateDatasOrBuilder {
    private FileOperateDatas() {
      data_ = emptyProtobufList();
    }
    public static final int DATA_FIELD_NUMBER = 1;
    private com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData> data_;
    @java.lang.Override
    public java.util.List<com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData> getDataList() {
      return data_;
    }
    @java.lang.Override
    public int getDataCount() {
      return data_.size();
    }
    @java.lang.Override
    public com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData getData(int index) {
      return data_.get(index);
    }
    private void ensureDataIsMutable() {
      com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData> tmp = data_;
      if (!tmp.isModifiable()) {
        data_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    private void addData(com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData value) {
      value.getClass();
  ensureDataIsMutable();
      data_.add(value);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateDatas, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.FileOperateDatas)
        com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateDatasOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateDatas.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public java.util.List<com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData> getDataList() {
        return java.util.Collections.unmodifiableList(
            instance.getDataList());
      }
      @java.lang.Override
      public int getDataCount() {
        return instance.getDataCount();
      }/**
       * <code>repeated .datacollect.FileOperateData data = 1;</code>
       */
      @java.lang.Override
      public com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData getData(int index) {
        return instance.getData(index);
      }
      public Builder addData(com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData value) {
        copyOnWrite();
        instance.addData(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.FileOperateDatas)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateDatas();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "data_",
              com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateData.class,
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
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateDatas> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateDatas.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateDatas>(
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

    // @@protoc_insertion_point(class_scope:datacollect.FileOperateDatas)
    private static final com.zaltatro.common.datacollect.senter.vo.FileOperateVo.FileOperateDatas DEFAULT_INSTANCE;
    static {
      FileOperateDatas defaultInstance = new FileOperateDatas();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        FileOperateDatas.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<FileOperateDatas> PARSER;
  }

  static {
  }

  // @@protoc_insertion_point(outer_class_scope)
}
