// Made by protoc 3.21.12 (--java_out=lite) from 001_com/src/main/proto/datacollect/app_state.proto, then cut down
// to the members the app uses (one parseFrom, no *Bytes setters, clear/merge/remove or index variants).

package com.zaltatro.common.datacollect.senter.vo;

public final class AppStateVo {
  private AppStateVo() {}
  public interface KGAppAppendInfoDataOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.KGAppAppendInfoData)
      com.google.protobuf.MessageLiteOrBuilder {

    long getTime();

    int getTypeId();

    long getArg1();

    long getArg2();

    java.lang.String getArg3();
    com.google.protobuf.ByteString
        getArg3Bytes();
  }
  public  static final class KGAppAppendInfoData extends
      com.google.protobuf.GeneratedMessageLite<
          KGAppAppendInfoData, KGAppAppendInfoData.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.KGAppAppendInfoData)
      KGAppAppendInfoDataOrBuilder {
    private KGAppAppendInfoData() {
      arg3_ = "";
    }
    public static final int TIME_FIELD_NUMBER = 1;
    private long time_;
    @java.lang.Override
    public long getTime() {
      return time_;
    }
    private void setTime(long value) {
      
      time_ = value;
    }

    public static final int TYPEID_FIELD_NUMBER = 2;
    private int typeId_;
    @java.lang.Override
    public int getTypeId() {
      return typeId_;
    }
    private void setTypeId(int value) {
      
      typeId_ = value;
    }

    public static final int ARG1_FIELD_NUMBER = 3;
    private long arg1_;
    @java.lang.Override
    public long getArg1() {
      return arg1_;
    }
    private void setArg1(long value) {
      
      arg1_ = value;
    }

    public static final int ARG2_FIELD_NUMBER = 4;
    private long arg2_;
    @java.lang.Override
    public long getArg2() {
      return arg2_;
    }
    private void setArg2(long value) {
      
      arg2_ = value;
    }

    public static final int ARG3_FIELD_NUMBER = 5;
    private java.lang.String arg3_;
    @java.lang.Override
    public java.lang.String getArg3() {
      return arg3_;
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getArg3Bytes() {
      return com.google.protobuf.ByteString.copyFromUtf8(arg3_);
    }
    private void setArg3(
        java.lang.String value) {
      java.lang.Class<?> valueClass = value.getClass();
  
      arg3_ = value;
    }

    public static com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return com.google.protobuf.GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.KGAppAppendInfoData)
        com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoDataOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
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
      public long getArg1() {
        return instance.getArg1();
      }
      public Builder setArg1(long value) {
        copyOnWrite();
        instance.setArg1(value);
        return this;
      }

      @java.lang.Override
      public long getArg2() {
        return instance.getArg2();
      }
      public Builder setArg2(long value) {
        copyOnWrite();
        instance.setArg2(value);
        return this;
      }

      @java.lang.Override
      public java.lang.String getArg3() {
        return instance.getArg3();
      }
      @java.lang.Override
      public com.google.protobuf.ByteString
          getArg3Bytes() {
        return instance.getArg3Bytes();
      }
      public Builder setArg3(
          java.lang.String value) {
        copyOnWrite();
        instance.setArg3(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.KGAppAppendInfoData)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "time_",
              "typeId_",
              "arg1_",
              "arg2_",
              "arg3_",
            };
            java.lang.String info =
                "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0002\u0002\u0004" +
                "\u0003\u0002\u0004\u0002\u0005\u0208";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData>(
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

    // @@protoc_insertion_point(class_scope:datacollect.KGAppAppendInfoData)
    private static final com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData DEFAULT_INSTANCE;
    static {
      KGAppAppendInfoData defaultInstance = new KGAppAppendInfoData();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        KGAppAppendInfoData.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<KGAppAppendInfoData> PARSER;
  }

  public interface KGAppAppendInfoDatasOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.KGAppAppendInfoDatas)
      com.google.protobuf.MessageLiteOrBuilder {

    java.util.List<com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData> 
        getApdInfoDataList();
    com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData getApdInfoData(int index);
    int getApdInfoDataCount();
  }
  public  static final class KGAppAppendInfoDatas extends
      com.google.protobuf.GeneratedMessageLite<
          KGAppAppendInfoDatas, KGAppAppendInfoDatas.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.KGAppAppendInfoDatas)
      KGAppAppendInfoDatasOrBuilder {
    private KGAppAppendInfoDatas() {
      apdInfoData_ = emptyProtobufList();
    }
    public static final int APDINFODATA_FIELD_NUMBER = 1;
    private com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData> apdInfoData_;
    @java.lang.Override
    public java.util.List<com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData> getApdInfoDataList() {
      return apdInfoData_;
    }
    @java.lang.Override
    public int getApdInfoDataCount() {
      return apdInfoData_.size();
    }
    @java.lang.Override
    public com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData getApdInfoData(int index) {
      return apdInfoData_.get(index);
    }
    private void ensureApdInfoDataIsMutable() {
      com.google.protobuf.Internal.ProtobufList<com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData> tmp = apdInfoData_;
      if (!tmp.isModifiable()) {
        apdInfoData_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }

    private void addApdInfoData(com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData value) {
      value.getClass();
  ensureApdInfoDataIsMutable();
      apdInfoData_.add(value);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoDatas, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.KGAppAppendInfoDatas)
        com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoDatasOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoDatas.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public java.util.List<com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData> getApdInfoDataList() {
        return java.util.Collections.unmodifiableList(
            instance.getApdInfoDataList());
      }
      @java.lang.Override
      public int getApdInfoDataCount() {
        return instance.getApdInfoDataCount();
      }/**
       * <code>repeated .datacollect.KGAppAppendInfoData apdInfoData = 1;</code>
       */
      @java.lang.Override
      public com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData getApdInfoData(int index) {
        return instance.getApdInfoData(index);
      }
      public Builder addApdInfoData(com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData value) {
        copyOnWrite();
        instance.addApdInfoData(value);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:datacollect.KGAppAppendInfoDatas)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoDatas();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "apdInfoData_",
              com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoData.class,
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
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoDatas> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoDatas.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoDatas>(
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

    // @@protoc_insertion_point(class_scope:datacollect.KGAppAppendInfoDatas)
    private static final com.zaltatro.common.datacollect.senter.vo.AppStateVo.KGAppAppendInfoDatas DEFAULT_INSTANCE;
    static {
      KGAppAppendInfoDatas defaultInstance = new KGAppAppendInfoDatas();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        KGAppAppendInfoDatas.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<KGAppAppendInfoDatas> PARSER;
  }

  static {
  }

  // @@protoc_insertion_point(outer_class_scope)
}
