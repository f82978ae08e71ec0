// Made by protoc 3.21.12 (--java_out=lite) from 001_com/src/main/proto/datacollect/phone_startup.proto, then cut down
// to the members the app uses (one parseFrom, no *Bytes setters, clear/merge/remove or index variants).

package com.zaltatro.common.datacollect.senter.vo;

public final class PhoneStartupDataVo {
  private PhoneStartupDataVo() {}
  public interface StartupDataOrBuilder extends
      // @@protoc_insertion_point(interface_extends:datacollect.StartupData)
      com.google.protobuf.MessageLiteOrBuilder {

    int getPatchId();

    int getSysver();

    int getMachineId();

    long getTime();
  }
  public  static final class StartupData extends
      com.google.protobuf.GeneratedMessageLite<
          StartupData, StartupData.Builder> implements
      // @@protoc_insertion_point(message_implements:datacollect.StartupData)
      StartupDataOrBuilder {
    private StartupData() {
    }
    public static final int PATCHID_FIELD_NUMBER = 1;
    private int patchId_;
    @java.lang.Override
    public int getPatchId() {
      return patchId_;
    }
    private void setPatchId(int value) {
      
      patchId_ = value;
    }

    public static final int SYSVER_FIELD_NUMBER = 2;
    private int sysver_;
    @java.lang.Override
    public int getSysver() {
      return sysver_;
    }
    private void setSysver(int value) {
      
      sysver_ = value;
    }

    public static final int MACHINEID_FIELD_NUMBER = 3;
    private int machineId_;
    @java.lang.Override
    public int getMachineId() {
      return machineId_;
    }
    private void setMachineId(int value) {
      
      machineId_ = value;
    }

    public static final int TIME_FIELD_NUMBER = 4;
    private long time_;
    @java.lang.Override
    public long getTime() {
      return time_;
    }
    private void setTime(long value) {
      
      time_ = value;
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.zaltatro.common.datacollect.senter.vo.PhoneStartupDataVo.StartupData, Builder> implements
        // @@protoc_insertion_point(builder_implements:datacollect.StartupData)
        com.zaltatro.common.datacollect.senter.vo.PhoneStartupDataVo.StartupDataOrBuilder {
      // Construct using com.zaltatro.common.datacollect.senter.vo.PhoneStartupDataVo.StartupData.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }

      @java.lang.Override
      public int getPatchId() {
        return instance.getPatchId();
      }
      public Builder setPatchId(int value) {
        copyOnWrite();
        instance.setPatchId(value);
        return this;
      }

      @java.lang.Override
      public int getSysver() {
        return instance.getSysver();
      }
      public Builder setSysver(int value) {
        copyOnWrite();
        instance.setSysver(value);
        return this;
      }

      @java.lang.Override
      public int getMachineId() {
        return instance.getMachineId();
      }
      public Builder setMachineId(int value) {
        copyOnWrite();
        instance.setMachineId(value);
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

      // @@protoc_insertion_point(builder_scope:datacollect.StartupData)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new com.zaltatro.common.datacollect.senter.vo.PhoneStartupDataVo.StartupData();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            java.lang.Object[] objects = new java.lang.Object[] {
              "patchId_",
              "sysver_",
              "machineId_",
              "time_",
            };
            java.lang.String info =
                "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0004\u0002\u0004" +
                "\u0003\u0004\u0004\u0002";
            return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<com.zaltatro.common.datacollect.senter.vo.PhoneStartupDataVo.StartupData> parser = PARSER;
          if (parser == null) {
            synchronized (com.zaltatro.common.datacollect.senter.vo.PhoneStartupDataVo.StartupData.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<com.zaltatro.common.datacollect.senter.vo.PhoneStartupDataVo.StartupData>(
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

    // @@protoc_insertion_point(class_scope:datacollect.StartupData)
    private static final com.zaltatro.common.datacollect.senter.vo.PhoneStartupDataVo.StartupData DEFAULT_INSTANCE;
    static {
      StartupData defaultInstance = new StartupData();
      // New instances are implicitly immutable so no need to make
      // immutable.
      DEFAULT_INSTANCE = defaultInstance;
      com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
        StartupData.class, defaultInstance);
    }

    private static volatile com.google.protobuf.Parser<StartupData> PARSER;
  }

  static {
  }

  // @@protoc_insertion_point(outer_class_scope)
}
