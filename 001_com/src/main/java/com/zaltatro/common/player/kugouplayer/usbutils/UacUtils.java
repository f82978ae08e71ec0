/*
 * Turns raw USB descriptor bytes into multi-line readable text: field names, the byte values,
 * short notes, and a closing line that checks bLength against the size each layout expects.
 * whichDesc is the single entry point. It switches on the descriptor type it is given and hands
 * the byte array to a per-type parser, and a catch around the whole switch turns any Exception
 * into an error dump. Parsing keeps state between calls: the device and interface parsers write
 * the static USB_VERSION and bInterfaceSubClass, and the endpoint, 0x24 and 0x25 parsers read them
 * to pick a layout. Callers must therefore feed descriptors in stream order, with device and
 * interface descriptors ahead of the class-specific descriptors that follow them.
 */
package com.zaltatro.common.player.kugouplayer.usbutils;

/**
 * Every member is static, and the only context kept between calls is USB_VERSION and
 * bInterfaceSubClass. Both keep their values across calls and across devices until something
 * overwrites them. A parse for a new device therefore starts with whatever the previous descriptor
 * stream left behind, unless its own device or interface descriptor resets them first.
 */
public class UacUtils {

    private static final String TAG = "UacUtils";

    /**
     * Label-only form. The null array makes each listed case return its fixed name without reading
     * any bytes; 0x05, for example, yields the endpoint label. Types the switch does not list, and
     * 0x0f or 0x10, still take the default path, and that path builds its dump from the null array
     * rather than returning a label.
     */
    public static String whichDesc(byte desc_type) {
        return whichDesc(desc_type, null);
    }

    /**
     * The branch is chosen by desc_type, not by byte 1 of the array, so the caller must pass the
     * type that matches the bytes. The array is expected to begin at bLength (byte 0) and hold the
     * whole descriptor. Each branch builds one String by repeated concatenation. The single return
     * at the end hands back a label, a formatted dump, or the error text from the catch.
     */
    public static String whichDesc(byte desc_type, byte[] String) {
        String result;

        // Only a non-null array switches a case from its short label to full parsing. A
        // zero-length array still counts as present and fails on its first index read, which ends
        // in the catch below with the error dump.
        boolean hasString = (String == null) ? false : true;

        // The try covers every branch and every private parser it calls. An
        // ArrayIndexOutOfBoundsException from a descriptor shorter than its layout, or a
        // NegativeArraySizeException from the mixer parser, therefore becomes error text rather
        // than propagating to the caller. Static state written before the failure is not rolled
        // back. This includes USB_VERSION updated from an interface's protocol byte.
        try {
            // Java bytes are signed, so each case label is cast to byte. Every value listed here
            // is below 0x80, where the cast changes nothing. The same cast is what lets
            // comparisons such as String[4] == (byte) 0xff match elsewhere in this class; without
            // it, the int 255 would never equal the byte -1.
            switch (desc_type) {
                //-----------------------USB_DT_*   STANDARD 标准描述符-----------------------------------
                case (byte) 0x01:  //  (byte)0x01
                    result = "Device Descriptor设备描述符";
                    if (hasString) {
                        // Device (0x01) and interface (0x04) are the only cases whose parsers
                        // write the shared static state. Every other case either reads that state
                        // to pick a layout or ignores it.
                        result = parseDeviceDesc(String);
                    }
                    break;
                case (byte) 0x02:  //  (byte)0x02
                    result = "Configuration Descriptor配置描述符";
                    if (hasString) {
                        result = parseConfigurationDesc(String);
                    }
                    break;
                case (byte) 0x03:  //  (byte)0x03
                    result = "String Descriptor  字符描述符";
                    if (hasString) {
                        // A string descriptor has no fixed field list after its two-byte header.
                        // This branch prints that header and then walks the remaining bytes as
                        // 16-bit little-endian units, labelling each one as a language ID.
                        result = "  ------------------------- String Descriptor  字符描述符---------------------\n" + HexTurn.printfBs(String) + "     \n";
                        result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                        result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + " STRING    \n";
                        // The unit count is (bLength − 2) / 2, computed from the signed length
                        // byte. bLength 4 gives one unit at bytes 2–3 and bLength 6 gives two; an
                        // odd bLength such as 5 drops the trailing byte. A length byte of 0x80 or
                        // more is negative in Java, so the loop runs zero times. A bLength larger
                        // than the array throws into the catch.
                        for (int i = 0; i < (String[0] - 2) / 2; i++) {
                            int l1 = HexTurn.Byte_TrunToInt(String[3 + 2 * i]);
                            int l2 = HexTurn.Byte_TrunToInt(String[2 + 2 * i]);
                            // Each unit is shown most significant byte first by placing the text
                            // of byte 3+2i before the text of byte 2+2i. The little-endian pair
                            // 0x09, 0x04 is therefore shown as the text of 0x04 followed by that
                            // of 0x09.
                            String lnagid = HexTurn.Byte_TrunToHex(String[3 + 2 * i]) + HexTurn.Byte_TrunToHex(String[2 + 2 * i]);
                            result = result + "wLANGID" + i + "            :" + lnagid + " \n";
                        }
                        // Unlike the other branches, this verdict line has no true or false,
                        // because the loop above makes no check of the length.
                        result = result + "###########  解析是否正确    ################\n";
                    }
                    break;
                case (byte) 0x04:  // (byte)0x04
                    result = "Standard Interface Descriptor接口描述符";
                    if (hasString) {
                        result = parseInterfacenDesc(String);
                    }
                    break;
                case (byte) 0x05:  // (byte)0x05
                    result = "Endpoint Descriptor端点描述符";
                    if (hasString) {
                        result = parseEndpointDesc(String);
                    }
                    break;
                case (byte) 0x06:  // (byte)0x06
                    result = "Device Qualifier Descriptor设备限定描述符 (USB2.0及以上)";
                    if (hasString) {
                        result = parseQualifierDesc(String);
                    }
                    break;
                case (byte) 0x07:  // (byte)0x07
                    result = "Other Speed Configuration Descriptor其他速率描述符 (USB2.0及以上)";
                    if (hasString) {
                        result = parseOtherSpeedConfigurationDesc(String);
                    }
                    break;
                case (byte) 0x08:  // (byte)0x08
                    result = "Interface Power Descriptor接口电源描述符 (USB2.0及以上)";
                    if (hasString) {
                        // This branch reads bytes 2 through 8 at the same offsets and under the
                        // same field labels as the configuration parser. It needs at least nine
                        // bytes; a shorter array throws into the catch and yields the error dump.
                        result = "  ------------------------- Interface Power Descriptor接口电源描述符 (USB2.0及以上)---------------------\n" + HexTurn.printfBs(String) + "     \n";
                        result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                        result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";
                        result = result + "wTotalLength                 :" + HexTurn.Int_TrunToHex(HexTurn.Byte_TrunToInt(String[3]) * 256 + HexTurn.Byte_TrunToInt(String[2])) + "     所有数量的大小\n";
                        result = result + "bNumInterfaces               :" + HexTurn.Byte_TrunToHex(String[4]) + "     此配置所支持的接口数量\n";
                        result = result + "bConfigurationValue          :" + HexTurn.Byte_TrunToHex(String[5]) + "     \n";
                        result = result + "iConfiguration               :" + HexTurn.Byte_TrunToHex(String[6]) + "     \n";
                        result = result + "bmAttributes                 :" + HexTurn.Byte_TrunToHex(String[7]) + "     \u4f9b\u7535\u6a21\u5f0f\u7684\u9009\u62e9\n";
                        // Each flag is isolated with a single-bit mask and turned into 1 or 0. The
                        // signed byte is sign-extended when widened to int, but that only sets
                        // bits above bit 7, so the masks still see the original bits. For
                        // bmAttributes 0xC0, D7 and D6 print 1 while D5 and D4 print 0.
                        result = result + "  D7:  Reserved, set         :" + HexTurn.Int_TrunToHex((String[7] & 0x80) > 0 ? 1 : 0) + "     \n";
                        result = result + "  D6:  Self Powered          :" + HexTurn.Int_TrunToHex((String[7] & 0x40) > 0 ? 1 : 0) + "     \n";
                        result = result + "  D5:  Remote Wakeup         :" + HexTurn.Int_TrunToHex((String[7] & 0x20) > 0 ? 1 : 0) + "     \n";
                        result = result + "  D4:  Reserved              :" + HexTurn.Int_TrunToHex((String[7] & 0x10) > 0 ? 1 : 0) + "     \n";
                        result = result + "MaxPower                     :" + HexTurn.Byte_TrunToHex(String[8]) + "     \n";
                        result = result + "###########  解析是否正确 " + (String[0] == 0x09 ? "true" : "false") + "  ################\n";
                    }
                    break;

                //-----------------------USB_DT_*   CLASS_AUDIO类别描述符-----------------------------------
                case (byte) 0x24: // (byte)0x24
                    result = "AudioControl Interface Descriptor";
                    if (hasString) {
                        // The short label is passed in as the starting result. Parse0x24 replaces
                        // it with a dump whose layout depends on bInterfaceSubClass and
                        // USB_VERSION as left by the most recent interface or device descriptor.
                        // The same bytes can therefore format differently depending on what was
                        // parsed before them.
                        result = Parse0x24(String, result);
                    }
                    break;
                case (byte) 0x25: //(byte)0x25
                    result = "Audio Data Endpoint Descriptor";
                    if (hasString) {
                        // In its version branches, Parse0x25 returns the label unchanged when byte
                        // 2 is not 1. A caller may therefore get back the short name even though
                        // it supplied the descriptor bytes.
                        result = Parse0x25(String, result);
                    }
                    break;

                //-----------------------HID / Hub / 接口关联描述符-----------------------------------

                case (byte) 0x21: // (byte)0x21
                    result = "HID Device Descriptor";
                    if (hasString) {
                        // bLength selects between two layouts. A 9-byte descriptor is printed with
                        // a single class descriptor entry at bytes 6–8. Any other length is
                        // printed as if a second entry followed at bytes 9–11, and that branch
                        // expects 12 bytes. An array of only nine bytes whose bLength is not 9
                        // throws when byte 9 is read.
                        if (String[0] == 0x09) {
                            result = "  -----------------------HID Device Descriptor---------------------\n" + HexTurn.printfBs(String) + "     \n";
                            result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                            result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";
                            int l1 = HexTurn.Byte_TrunToInt(String[3]);
                            int l2 = HexTurn.Byte_TrunToInt(String[2]);
                            // bcdHID is shown as the text of byte 3 followed by that of byte 2.
                            // Stored bytes 0x11, 0x01 therefore appear as 01 then 11, the most
                            // significant byte first.
                            String bcdHID = HexTurn.Byte_TrunToHex(String[3]) + HexTurn.Byte_TrunToHex(String[2]);
                            result = result + "bcdHID                       :" + bcdHID + "   HID Version   \n";
                            result = result + "bCountryCode                 :" + HexTurn.Byte_TrunToHex(String[4]) + "  国家识别码   \n";
                            result = result + "bNumDescriptors              :" + HexTurn.Byte_TrunToHex(String[5]) + "   支持的附属描述符数目  \n";
                            result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[6]) + "    21：HID描述符 22：报表描述符 23：实体描述符 \n";
                            int l3 = HexTurn.Byte_TrunToInt(String[8]);
                            int l4 = HexTurn.Byte_TrunToInt(String[7]);
                            // wDescriptorLength is shown as the two byte texts joined high byte
                            // first, not as a decimal count. Bytes 0x3f, 0x00 at 7–8 appear as 00
                            // then 3f.
                            String wDescriptorLength = HexTurn.Byte_TrunToHex(String[8]) + HexTurn.Byte_TrunToHex(String[7]);
                            result = result + "wDescriptorLength            :" + wDescriptorLength + "  bytes  报告描述符的总长度 \n";
                            result = result + "###########  解析是否正确 " + (String[0] == 0x09 ? "true" : "false") + "  ################\n";
                        } else {
                            result = "  -------------------------HID Device Descriptor---------------------\n" + HexTurn.printfBs(String) + "     \n";
                            result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                            result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";
                            int l1 = HexTurn.Byte_TrunToInt(String[3]);
                            int l2 = HexTurn.Byte_TrunToInt(String[2]);
                            String bcdHID = HexTurn.Byte_TrunToHex(String[3]) + HexTurn.Byte_TrunToHex(String[2]);
                            result = result + "bcdHID                       :" + bcdHID + "   HID Version  \n";
                            result = result + "bCountryCode                 :" + HexTurn.Byte_TrunToHex(String[4]) + "  国家识别码   \n";
                            result = result + "bNumDescriptors              :" + HexTurn.Byte_TrunToHex(String[5]) + "   支持的附属描述符数目  \n";
                            result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[6]) + "   21：HID描述符 22：报表描述符 23：实体描述符  \n";
                            int l3 = HexTurn.Byte_TrunToInt(String[8]);
                            int l4 = HexTurn.Byte_TrunToInt(String[7]);
                            String wDescriptorLength = HexTurn.Byte_TrunToHex(String[8]) + HexTurn.Byte_TrunToHex(String[7]);
                            result = result + "wDescriptorLength            :" + wDescriptorLength + "  bytes  报告描述符的总长度 \n";
                            // Second class descriptor entry: its type is at byte 9 and its length
                            // at bytes 10–11, again shown high byte first.
                            result = result + "bDescriptorType           :" + HexTurn.Byte_TrunToHex(String[9]) + "     \n";
                            int l5 = HexTurn.Byte_TrunToInt(String[11]);
                            int l6 = HexTurn.Byte_TrunToInt(String[10]);
                            String wDescriptorLength2 = HexTurn.Byte_TrunToHex(String[11]) + HexTurn.Byte_TrunToHex(String[10]);
                            result = result + "wDescriptorLength            :" + wDescriptorLength2 + "     \n";
                            result = result + "###########  解析是否正确 " + (String[0] == 0x0c ? "true" : "false") + "  ################\n";
                        }
                    }
                    break;
                case (byte) 0x29: // (byte)0x29
                    result = "Hub Device Descriptor";
                    if (hasString) {
                        // Hub descriptors are not broken into fields. Only the raw dump and a
                        // not-parsed marker are produced, so any array length is accepted here.
                        result = "  -------------------------Hub Device Descriptor---------------------\n" + HexTurn.printfBs(String) + "     \n";
                        result = result + "###########  未解析 Hub Device Descriptor   ################\n";
                    }
                    break;
                case (byte) 0x0b: // (byte)0x0b
                    result = "Association Interface Descriptors接口关联描述符 (USB2.0及以上)";
                    if (hasString) {
                        String isAudioInterface = "";
                        // The length test guards only the label lookup on byte 6. The field lines
                        // below read up to byte 7 without a test, so a descriptor shorter than 8
                        // bytes ends in the catch.
                        if ((String.length > 6)) {
                            // Byte 6 picks a label: 0 gives AudioControl, 1 speaker streaming, 2
                            // microphone streaming, and any other value leaves the label empty.
                            // The label is attached to the bInterfaceCount line, not to the
                            // protocol line where byte 6 itself is printed.
                            if (String[6] == 0) {
                                isAudioInterface = "AudioControl Interface";
                            } else if (String[6] == 1) {
                                isAudioInterface = "AudioStreaming Interface =>Speaker ";
                            } else if (String[6] == 2) {
                                isAudioInterface = "AudioStreaming Interface =>Microphone ";
                            }
                        }
                        result = "  -------------------------Association Interface Descriptors接口关联描述符 (USB2.0及以上)---------------------\n" + HexTurn.printfBs(String) + "     \n";
                        result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                        result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "    Asssociation interface \n";
                        result = result + "bFirstInterface             :" + HexTurn.Byte_TrunToHex(String[2]) + "    起始接口\n";
                        result = result + "bInterfaceCount             :" + HexTurn.Byte_TrunToHex(String[3]) + "      接口的编号" + isAudioInterface + "\n";
                        result = result + "bFunctionClass              :" + HexTurn.Byte_TrunToHex(String[4]) + "    接口类型 \n";
                        result = result + "bFunctionSubclass           :" + HexTurn.Byte_TrunToHex(String[5]) + "     接口子类型 \n";
                        result = result + "bFunctionProtocol           :" + HexTurn.Byte_TrunToHex(String[6]) + "     接口所遵循的协议 \n";
                        result = result + "iFunction                   :" + HexTurn.Byte_TrunToHex(String[7]) + "     \n";
                        // An interface association descriptor is 8 bytes long, which is what this
                        // verdict checks. Longer arrays are accepted, and the bytes after 7 appear
                        // only in the raw dump.
                        result = result + "###########  解析是否正确 " + (String[0] == 0x08 ? "true" : "false") + "  ################\n";
                    }
                    break;

                // 0x0f and 0x10 are listed only so that they fall through to default. They get the
                // same unknown-descriptor dump as any unlisted type.
                case (byte) 0x0f: // (byte)0x0f
                case (byte) 0x10: // (byte)0x10
                default:
                    // Unlike the named cases, this path does not test hasString; it always hands
                    // the array, null or not, to HexTurn.printfBs.
                    result = "  ------------------------- 未知 结构体 描述符---------------------\n" + HexTurn.printfBs(String) + "     \n";
                    result = result + "######################################################\n";
                    break;
            }
        } catch (Exception e) {
            // Any partial text built before the failure is discarded. The result becomes an error
            // banner plus the raw dump, so the caller can still see the bytes that could not be
            // parsed.
            result = "################### Error 无法解析异常抛出！###########################\n" + HexTurn.printfBs(String) + "     \n";
            result = result + "################### ###########################\n";
        }
        return result;
    }

//----------------  0x01 Device Descriptor  -----------------------------------------

    private static String parseDeviceDesc(byte[] String) {
        // Formats the 18-byte device descriptor. As a side effect, it records the USB major
        // version in USB_VERSION, which later decides whether class-specific audio descriptors are
        // read with the 1.0 or the 2.0 layouts. Every field offset up to 17 is read
        // unconditionally, so an array shorter than 18 bytes throws back into whichDesc.
        String result = "  ------------------------- Device Descriptor设备描述符---------------------\n" + HexTurn.printfBs(String) + "     \n";
        int l1 = HexTurn.Byte_TrunToInt(String[3]);
        int l2 = HexTurn.Byte_TrunToInt(String[2]);
        // bcdUSB is little-endian at bytes 2–3: bytes 0x00, 0x02 give 2*256 + 0 = 0x0200.
        int BCD_USB = (l1 * 256) + (l2);
        // Only major bytes 1, 2 and 3 set USB_VERSION, to 100, 200 or 300. Any other value leaves
        // the previous setting in place, possibly one from an earlier device. An interface
        // descriptor parsed later can overwrite this value from its protocol byte.
        if (String[3] == 0x01) {
            USB_VERSION = 100;
        }
        if (String[3] == 0x02) {
            USB_VERSION = 200;
        }
        if (String[3] == 0x03) {
            USB_VERSION = 300;
        }
        // The version text splits the hex digits of bcdUSB after the first digit: 0x0200 becomes
        // "200" and then "2.00", and 0x0110 becomes "1.10". A zero bcdUSB gives "0" and prints
        // "0." without failing, because substring(1) of a one-character string is empty.
        String BCD_USB_Version = Integer.toHexString(BCD_USB).substring(0, 1) + "." + Integer.toHexString(BCD_USB).substring(1);

        // Class 0x00 means each interface defines its own class, 0xff is vendor-defined, and any
        // other value is treated as a class defined at device level. The 0xff comparison needs the
        // byte cast to match the signed array element.
        String why_class = (String[4] == 0x00) ? "    设备类码" + " (接口独立工作)" : (String[4] == (byte) 0xff) ? "    设备类码" + " (厂商定义)" : "    设备类码" + " (接口不独立工作，由集体的类定义)";
        // The extra note is added only when both class and subclass are zero; otherwise just the
        // plain subclass caption is printed.
        String why_SubClass = (String[4] == 0x00 && String[5] == 0x00) ? "    子类码" + " (子类码随设备码为0)" : "    子类码";
        String why_Protocol = (String[6] == 0x00) ? "    设备协议码" + " (此设备不在设备基础上支持设备类相关的协议)" : (String[6] == (byte) 0xff) ? "    设备协议码 (厂商定义)" : "    设备协议码" + " (此设备支持设备类相关的协议)";
        // An endpoint 0 packet size is accepted only as 8, 16, 32 or 64. For 0x40 the note reads
        // (64bytes). Any other value, including 0x00, gets the not-legal note instead.
        String EP_0_Max_Size = ((String[7] == 0x08) || (String[7] == 0x10) || (String[7] == 0x20) || (String[7] == 0x40)) ? "    端点0的最大包大小" + " (" + HexTurn.Byte_TrunToInt(String[7]) + "bytes)" : "    端点0的最大包大小" + "(非合法值 <8,16,32,64>)";

        result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
        result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";
        // The category shown is USB_VERSION after the update above. An unrecognised major byte
        // therefore prints whatever value earlier parsing left, or 0 if nothing has set it yet.
        result = result + "bcdUSB                       :" + BCD_USB_Version + "     USB版本号   分类" + USB_VERSION + "  \n";
        result = result + "bDeviceClass                 :" + HexTurn.Byte_TrunToHex(String[4]) + why_class + "\n";
        result = result + "bDeviceSubClass              :" + HexTurn.Byte_TrunToHex(String[5]) + why_SubClass + "\n";
        result = result + "bDeviceProtocol              :" + HexTurn.Byte_TrunToHex(String[6]) + why_Protocol + "\n";
        result = result + "bMaxPacketSize0              :" + HexTurn.Byte_TrunToHex(String[7]) + EP_0_Max_Size + " \n";
        int id_vendor_l1 = HexTurn.Byte_TrunToInt(String[9]);
        int id_vendor_l2 = HexTurn.Byte_TrunToInt(String[8]);

        int id_product_l1 = HexTurn.Byte_TrunToInt(String[11]);
        int id_product_l2 = HexTurn.Byte_TrunToInt(String[10]);

        int BCD_Release_Number_l1 = HexTurn.Byte_TrunToInt(String[13]);
        int BCD_Release_Number_l2 = HexTurn.Byte_TrunToInt(String[12]);

        // Vendor, product and release numbers are shown high byte first, by placing the
        // odd-indexed byte's text before the even one. Bytes 8–9 holding 0x34, 0x12 appear as 12
        // then 34.
        String id_vendor = HexTurn.Byte_TrunToHex(String[9]) + HexTurn.Byte_TrunToHex(String[8]);
        String id_product = HexTurn.Byte_TrunToHex(String[11]) + HexTurn.Byte_TrunToHex(String[10]);
        String BCD_Release_Number = HexTurn.Byte_TrunToHex(String[13]) + HexTurn.Byte_TrunToHex(String[12]);

        result = result + "idVendor                     :" + id_vendor + "     厂商编号    \n";
        result = result + "idProduct                    :" + id_product + "       产品编号   \n";
        result = result + "bcdDevice                    :" + BCD_Release_Number + "     设备出厂编号  \n";
        result = result + "iManufacturer                :" + HexTurn.Byte_TrunToHex(String[14]) + "     \n";
        result = result + "iProduct                     :" + HexTurn.Byte_TrunToHex(String[15]) + "     \n";
        result = result + "iSerialNumber                :" + HexTurn.Byte_TrunToHex(String[16]) + "     \n";
        result = result + "bNumConfigurations           :" + HexTurn.Byte_TrunToHex(String[17]) + "     可能的配置(Configuration)数量  \n";
        // A device descriptor is 18 (0x12) bytes. The verdict checks only bLength, not the array
        // length, which must already be at least 18 to reach this line.
        result = result + "###########  解析是否正确 " + (String[0] == 0x12 ? "true" : "false") + "  ################\n";
        return result;
    }

//----------------- 0x06 Device_Qualifier Descriptor--------------------------------------

    private static String parseQualifierDesc(byte[] String) {
        // The device qualifier shares bytes 2–7 with the device descriptor and reuses the same
        // class, protocol and packet-size notes. It then adds bNumConfigurations at byte 8 and a
        // reserved byte at 9. Unlike parseDeviceDesc, it leaves USB_VERSION untouched.
        String why_class = (String[4] == 0x00) ? "    设备类码" + " (接口独立工作)" : (String[4] == (byte) 0xff) ? "    设备类码" + " (厂商定义)" : "    设备类码" + " (接口不独立工作，由集体的类定义)";
        String why_SubClass = (String[4] == 0x00 && String[5] == 0x00) ? "    子类码" + " (子类码随设备码为0)" : "    子类码";
        String why_Protocol = (String[6] == 0x00) ? "    设备协议码" + " (此设备不在设备基础上支持设备类相关的协议)" : (String[6] == (byte) 0xff) ? "    设备协议码 (厂商定义)" : "    设备协议码" + " (此设备支持设备类相关的协议)";
        String EP_0_Max_Size = ((String[7] == 0x08) || (String[7] == 0x10) || (String[7] == 0x20) || (String[7] == 0x40)) ? "    端点0的最大包大小" + " (" + HexTurn.Byte_TrunToInt(String[7]) + "bytes)" : "    端点0的最大包大小" + "(非合法值 <8,16,32,64>)";

        String result = "  ------------------------- Device Qualifier Descriptor设备限定描述符  (USB2.0及以上)---------------------\n" + HexTurn.printfBs(String) + "     \n";
        result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
        result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";
        int l1 = HexTurn.Byte_TrunToInt(String[3]);
        int l2 = HexTurn.Byte_TrunToInt(String[2]);
        int BCD_USB = (l1 * 256) + (l2);
        // Same version text rule as the device descriptor: 0x0200 prints 2.00, and 0x0110 prints
        // 1.10.
        String BCD_USB_Version = Integer.toHexString(BCD_USB).substring(0, 1) + "." + Integer.toHexString(BCD_USB).substring(1);
        result = result + "bcdUSB                       :" + BCD_USB_Version + "     USB版本号\n";
        result = result + "bDeviceClass                 :" + HexTurn.Byte_TrunToHex(String[4]) + why_class + "\n";
        result = result + "bDeviceSubClass              :" + HexTurn.Byte_TrunToHex(String[5]) + why_SubClass + "\n";
        result = result + "bDeviceProtocol              :" + HexTurn.Byte_TrunToHex(String[6]) + why_Protocol + "\n";
        result = result + "bMaxPacketSize0              :" + HexTurn.Byte_TrunToHex(String[7]) + EP_0_Max_Size + " \n";
        result = result + "bNumConfigurations           :" + HexTurn.Byte_TrunToHex(String[8]) + "     \n";
        result = result + "Reserved                     :" + HexTurn.Byte_TrunToHex(String[9]) + "     \n";
        // The verdict expects bLength 10; bytes 0 to 9 must all exist for the method to reach it.
        result = result + "###########  解析是否正确 " + (String[0] == 0x0a ? "true" : "false") + "  ################\n";
        return result;
    }

    //----------------- 0x02 Configuration Descriptor配置描述符--------------------------------------

    private static String parseConfigurationDesc(byte[] String) {
        // Formats the 9-byte configuration header. Only bytes 0–8 are read; the interface and
        // endpoint descriptors that wTotalLength counts are not walked here.
        String result = "  ------------------------- Configuration Descriptor配置描述符---------------------\n" + HexTurn.printfBs(String) + "     \n";
        int l1 = HexTurn.Byte_TrunToInt(String[3]);
        int l2 = HexTurn.Byte_TrunToInt(String[2]);
        // wTotalLength is little-endian at bytes 2–3: 0x22, 0x01 give 1*256 + 34 = 290 bytes. The
        // value is shown both as the joined byte text and as this decimal count.
        int wTotalLength = (l1 * 256) + (l2);
        String str_wTotalLength = HexTurn.Byte_TrunToHex(String[3]) + HexTurn.Byte_TrunToHex(String[2]);
        String is_wTotalLength = "   配置信息总长度 (" + wTotalLength + "bytes)";
        String BmAttributes = "     供电模式的选择";
        // MaxPower is stored in 2 mA units, so a byte 8 value of 0x32 (50) prints 100 mA.
        String MaxPower = "   最大耗电" + HexTurn.Byte_TrunToInt(String[8]) * 2 + "mA    \n";
        result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
        result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";
        result = result + "wTotalLength                 :" + str_wTotalLength + is_wTotalLength + " \n";
        result = result + "bNumInterfaces               :" + HexTurn.Byte_TrunToHex(String[4]) + "     此配置所支持的接口(Interfaces)数量\n";
        result = result + "bConfigurationValue          :" + HexTurn.Byte_TrunToHex(String[5]) + "     \n";
        result = result + "iConfiguration               :" + HexTurn.Byte_TrunToHex(String[6]) + "     配置的字串描述表索引\n";
        result = result + "bmAttributes                 :" + HexTurn.Byte_TrunToHex(String[7]) + BmAttributes + "\n";
        // Bits 7 down to 4 of bmAttributes are printed as 0 or 1 each. For 0xA0 the four lines
        // show 1, 0, 1, 0: bit 7 and bit 5 set.
        result = result + "  D7:  Reserved, set         :" + HexTurn.Int_TrunToHex((String[7] & 0x80) > 0 ? 1 : 0) + "    保留 \n";
        result = result + "  D6:  Self Powered          :" + HexTurn.Int_TrunToHex((String[7] & 0x40) > 0 ? 1 : 0) + "    自给电源 \n";
        result = result + "  D5:  Remote Wakeup         :" + HexTurn.Int_TrunToHex((String[7] & 0x20) > 0 ? 1 : 0) + "    远程唤醒 \n";
        result = result + "  D4:  Reserved              :" + HexTurn.Int_TrunToHex((String[7] & 0x10) > 0 ? 1 : 0) + "     \n";
        result = result + "MaxPower                     :" + HexTurn.Byte_TrunToHex(String[8]) + MaxPower;
        // The verdict compares bLength with 9.
        result = result + "###########  解析是否正确 " + (String[0] == 0x09 ? "true" : "false") + "  ################\n";
        return result;
    }

//----------------- 0x07 Other_Speed_Configuration Descriptor其他速率配置描述符--------------------------------------

    private static String parseOtherSpeedConfigurationDesc(byte[] String) {
        // The other-speed configuration has the same 9-byte layout as a configuration descriptor
        // and is formatted field for field the same way. The one difference is that its header
        // line carries no raw byte dump. Neither method changes the shared static state.
        String result = "";
        int l1 = HexTurn.Byte_TrunToInt(String[3]);
        int l2 = HexTurn.Byte_TrunToInt(String[2]);
        int wTotalLength = (l1 * 256) + (l2);
        String str_wTotalLength = HexTurn.Byte_TrunToHex(String[3]) + HexTurn.Byte_TrunToHex(String[2]);
        String is_wTotalLength = "   配置信息总长度 (" + wTotalLength + "bytes)";
        String BmAttributes = "     供电模式的选择";
        String MaxPower = "   最大耗电" + HexTurn.Byte_TrunToInt(String[8]) * 2 + "mA    \n";

        result = "  ------------------------- Other Speed Configuration Descriptor其他速率描述符 (USB2.0及以上)---------------------\n";
        result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
        result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";

        result = result + "wTotalLength                 :" + str_wTotalLength + is_wTotalLength + " \n";
        result = result + "bNumInterfaces               :" + HexTurn.Byte_TrunToHex(String[4]) + "     此配置所支持的接口(Interfaces)数量\n";
        result = result + "bConfigurationValue          :" + HexTurn.Byte_TrunToHex(String[5]) + "     \n";
        result = result + "iConfiguration               :" + HexTurn.Byte_TrunToHex(String[6]) + "     配置的字串描述表索引\n";
        result = result + "bmAttributes                 :" + HexTurn.Byte_TrunToHex(String[7]) + BmAttributes + "\n";
        result = result + "  D7:  Reserved, set         :" + HexTurn.Int_TrunToHex((String[7] & 0x80) > 0 ? 1 : 0) + "    保留 \n";
        result = result + "  D6:  Self Powered          :" + HexTurn.Int_TrunToHex((String[7] & 0x40) > 0 ? 1 : 0) + "    自给电源 \n";
        result = result + "  D5:  Remote Wakeup         :" + HexTurn.Int_TrunToHex((String[7] & 0x20) > 0 ? 1 : 0) + "    远程唤醒 \n";
        result = result + "  D4:  Reserved              :" + HexTurn.Int_TrunToHex((String[7] & 0x10) > 0 ? 1 : 0) + "     \n";
        result = result + "MaxPower                     :" + HexTurn.Byte_TrunToHex(String[8]) + MaxPower;
        result = result + "###########  解析是否正确 " + (String[0] == 0x09 ? "true" : "false") + "  ################\n";


        return result;
    }

//----------------- 0x04 Standard_Interface Descriptor接口描述符--------------------------------------

    private static String parseInterfacenDesc(byte[] String) {
        // Formats the 9-byte standard interface descriptor and records state for the
        // class-specific descriptors that follow it: USB_VERSION from the protocol byte and
        // bInterfaceSubClass from the subclass byte. Those two values then steer Parse0x24,
        // Parse0x25 and the endpoint polling note until another interface or device descriptor
        // changes them.
        String result = "  ------------------------- Standard  Interface Descriptor接口描述符---------------------\n" + HexTurn.printfBs(String) + "     \n";
        String InterfaceSubclass = "";
        String InterfaceProtocol = "";

        // The subclass label is chosen only when byte 6 exists. Values 0–3 map to undefined,
        // AudioControl, AudioStreaming and MIDI; other values leave the label empty. The length
        // tests guard only these labels, because the field lines below read through byte 8 in any
        // case.
        if (String.length > 6) {
            if (String[6] == 0x00) {
                InterfaceSubclass = "INTERFACE_SUBCLASS_UNDEFINED";
            } else if (String[6] == 0x01) {
                InterfaceSubclass = "AUDIOCONTROL ";
            } else if (String[6] == 0x02) {
                InterfaceSubclass = "AUDIOSTREAMING";
            } else if (String[6] == 0x03) {
                InterfaceSubclass = "MIDISTREAMING";
            }
        }

        // The protocol byte overrides the USB_VERSION set by the device descriptor: 0x00 gives
        // 100, 0x20 gives 200, 0x30 gives 300, and any other value keeps the previous setting.
        // This value, not bcdUSB, steers the class-specific audio parsers until it is overwritten.
        if (String.length > 7) {
            if (String[7] == 0x00) {
                USB_VERSION = 100;
                InterfaceProtocol = "IP_VERSION_01_00  ";
            } else if (String[7] == 0x20) {
                USB_VERSION = 200;
                InterfaceProtocol = "IP_VERSION_02_00   ";
            } else if (String[7] == 0x30) {
                USB_VERSION = 300;
                InterfaceProtocol = "IP_VERSION_03_00  ";
            }
        }


        result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
        result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     INTERFACE   \n";
        result = result + "bInterfaceNumber             :" + HexTurn.Byte_TrunToHex(String[2]) + "     接口的编号\n";
        result = result + "bAlternateSetting            :" + HexTurn.Byte_TrunToHex(String[3]) + "     备用的接口描述符编号\n";
        result = result + "bNumEndpoints                :" + HexTurn.Byte_TrunToHex(String[4]) + "     该接口使用端点数量，不包括端点0\n";
        result = result + "bInterfaceClass              :" + HexTurn.Byte_TrunToHex(String[5]) + "     接口类型   设备类型:" + UsbClass.getUsbClass(String[5]) + "\n";
        result = result + "bInterfaceSubclass           :" + HexTurn.Byte_TrunToHex(String[6]) + "     接口子类型 " + InterfaceSubclass + "\n";
        result = result + "bInterfaceProtocol           :" + HexTurn.Byte_TrunToHex(String[7]) + "     接口所遵循的协议 " + InterfaceProtocol + "\n";
        result = result + "iInterface                   :" + HexTurn.Byte_TrunToHex(String[8]) + "     \n";
        // bInterfaceSubClass is stored only after byte 8 has been read. An 8-byte array therefore
        // throws at the iInterface line and keeps the old subclass, while USB_VERSION has already
        // been updated from byte 7. Later 0x24 and 0x25 descriptors would then mix the new version
        // with the old subclass.
        bInterfaceSubClass = HexTurn.Byte_TrunToInt(String[6]);
        result = result + "###########  解析是否正确 " + (String[0] == 0x09 ? "true" : "false") + "  ################\n";
        return result;
    }

    /**
     * Subclass of the most recent interface descriptor; it is 0 before any has been parsed.
     * Parse0x24 and Parse0x25 branch on 1 and 2, and Parse0x24 also on 3. The endpoint parser uses
     * 2 to choose its polling note. Any other value sends class-specific descriptors to the
     * unknown-subclass dumps.
     */
    private static int bInterfaceSubClass = 0;

    //----------------- 0x05 Endpoint Descriptor端点描述符--------------------------------------


    private static String parseEndpointDesc(byte[] String) {
        String EndpointTransType = "    传送类型";
        // The transfer type is the low two bits of bmAttributes: 0 control, 1 isochronous, 2 bulk,
        // 3 interrupt. For 0x05 the masked value is 1, so the isochronous note is appended. Higher
        // bits such as the sync type do not affect the choice, because the mask removes them
        // first.
        byte b0x03 = (byte) (String[3] & 0x03);
        EndpointTransType = (b0x03 == 0x00) ? EndpointTransType + "(控制传送)" : (b0x03 == 0x01) ? EndpointTransType + "(同步传送)" : (b0x03 == 0x02) ? EndpointTransType + "(批传送)" : (b0x03 == 0x03) ? EndpointTransType + "(中断传送)" : EndpointTransType;

        // The polling note changes only when the last interface was AudioStreaming (subclass 2)
        // and bInterval is exactly 1. Every other combination, including subclass 0 before any
        // interface, gets the generic interval note.
        String SetPollingTime = (bInterfaceSubClass == 0x02) && (String[6] == 0x01) ? "    设置轮询时间单位为ms" : "     ms 轮询间隔";

        String result = "  -------------------------Endpoint Descriptor端点描述符---------------------\n" + HexTurn.printfBs(String) + "     \n";
        result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
        result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "    ENDPOINT \n";
        // The endpoint number is the low nibble of bEndpointAddress, and bit 7 gives the
        // direction. 0x81 prints endpoint 1, Input, and 0x02 prints endpoint 2 on the output side.
        // The sign extension of the byte does not disturb either mask.
        result = result + "bEndpointAddress             :" + HexTurn.Byte_TrunToHex(String[2]) + "    端点号：" + (String[2] & 0x0f) + "   " + ((String[2] & 0x80) != 0 ? "Input" : "Ouput") + "  \n";
        result = result + "bmAttributes                 :" + HexTurn.Byte_TrunToHex(String[3]) + EndpointTransType + " \n";
        // wMaxPacketSize is little-endian at bytes 4–5: 0x00, 0x02 give 2*256 + 0 = 512 bytes. The
        // value is printed as the joined byte text and again as this decimal count.
        int max_packetSize = (HexTurn.Byte_TrunToInt(String[5]) * 256) + HexTurn.Byte_TrunToInt(String[4]);
        result = result + "wMaxPacketSize               :" + HexTurn.Byte_TrunToHex(String[5]) + HexTurn.Byte_TrunToHex(String[4]) + "    端点可容纳最大数据包(" + max_packetSize + "bytes)   \n";
        result = result + "bInterval                    :" + HexTurn.Byte_TrunToHex(String[6]) + SetPollingTime + " \n";

        if (String[0] == 0x09) {  // String[0] 是bLength ,  09是因为 同步端点的的描述符多了 8 和 9 两个字节  注意点
            // Any bLength other than 9 takes the 7-byte branch. An endpoint with some other length
            // prints false there, and any bytes beyond 6 appear only in the raw dump.
            result = result + "bRefresh                     :" + HexTurn.Byte_TrunToHex(String[7]) + "   \n";
            result = result + "bSynchAddress                :" + HexTurn.Byte_TrunToHex(String[8]) + "     \n";
            result = result + "###########  解析是否正确 " + (String[0] == 0x09 ? "true" : "false") + "  ################\n";
        } else {
            result = result + "###########  解析是否正确 " + (String[0] == 0x07 ? "true" : "false") + "  ################\n";
        }
        return result;
    }

    /**
     * Audio layout selector shared by the class-specific parsers. 0 means no version has been seen
     * yet; 100, 200 or 300 come from a device descriptor's major byte or an interface's protocol
     * byte. The 0x24 parsers treat 100–199 as the 1.0 layout and 200 and above as 2.0. The 0x25
     * AudioControl branch accepts only 200–299 as 2.0.
     */
    private static int USB_VERSION = 0;

    //  0x24  Class-specific Interface Descriptor
    private static String Parse0x24(byte[] String, String result) {
        // Dispatch depends on the subclass of the last interface descriptor, not on anything in
        // these bytes. A class-specific 0x24 descriptor read before any interface descriptor
        // therefore falls into the final unknown-subclass dump.
        if (bInterfaceSubClass == 0x01) {
            result = Parse0x24_AudioControl(String, result);
        } else if (bInterfaceSubClass == 0x02) {
            result = Parse0x24_AudioStream(String, result);
        } else if (bInterfaceSubClass == 0x03) {
            // MIDI streaming interfaces (subclass 3) are not parsed. Only bLength and
            // bDescriptorType are shown, followed by an incomplete-parse marker.
            result = "  -------------------------MIDI流接口 未知0x24 Descriptor---------------------\n" + HexTurn.printfBs(String) + "     \n";
            result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
            result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";
            result = result + "###########  解析错误 无法解析完整！ USB_VERSION 未知类型  ################\n";
        } else {
            // Covers subclass 0, the value before any interface descriptor has been seen, and any
            // subclass other than 1–3.
            result = "  -------------------------未知类型接口 Parse0x24 Descriptor---------------------\n" + HexTurn.printfBs(String) + "     \n";
            result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
            result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";
            result = result + "###########  解析错误 无法解析完整！ bInterfaceSubClass 未知类型  ################\n";
        }


        return result;
    }

    /**
     * Formats AudioControl class-specific descriptors. It first splits on USB_VERSION into the 1.0
     * and 2.0 layouts, then on the subtype at byte 2. Each branch reads fixed or count-driven
     * offsets, and most end with a bLength check wherever the layout has a known size. The
     * incoming result is replaced in every path.
     */
    private static String Parse0x24_AudioControl(byte[] String, String result) {

        // Both labels are looked up once, before any branching. The subtype name depends on
        // USB_VERSION at this moment. With USB_VERSION 300, the 2.0 layouts below are printed
        // under names from the lookup's later numbering: subtype 0x04 is laid out as a mixer but
        // named EXTENDED_TERMINAL.
        String Desc_Type_CS = getAudioClassSpecific_DescriptorTypes(String[1]);
        String Desc_SubType_AC = getAudioClassSpecific_AC_DescriptorSubtypes(String[2]);


        // Values 100–199 use the 1.0 layouts. 200 and above, including 300, use the 2.0 layouts.
        // 0, or anything below 100, gets the unknown-version dump at the end.
        if ((USB_VERSION >= 100) && (USB_VERSION < 200)) {
            // 1.0 header: bcdADC at 3–4, wTotalLength at 5–6 and bInCollection at 7, followed by
            // one interface number per collection entry from byte 8.
            if (String[2] == 0x01) {
                result = "  -USB1.0------------------------ Class-specific AC -- Header Interface Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";
                int l1 = HexTurn.Byte_TrunToInt(String[4]);
                int l2 = HexTurn.Byte_TrunToInt(String[3]);
                int l3 = HexTurn.Byte_TrunToInt(String[6]);
                int l4 = HexTurn.Byte_TrunToInt(String[5]);
                // Both words are shown high byte first, by joining the text of the higher index
                // before the lower. A bcdADC stored as 0x00, 0x01 appears as 01 then 00.
                String D_ADC = HexTurn.Byte_TrunToHex(String[4]) + HexTurn.Byte_TrunToHex(String[3]);
                String wTotalLength = HexTurn.Byte_TrunToHex(String[6]) + HexTurn.Byte_TrunToHex(String[5]);
                result = result + "bcdADC                       :" + D_ADC + "     \n";
                result = result + "wTotalLength                 :" + wTotalLength + "     \n";
                result = result + "bInCollection                :" + HexTurn.Byte_TrunToHex(String[7]) + "     \n";
                // Only headers with one or two interface numbers are printed. bLength 9 shows byte
                // 8, and bLength 10 shows bytes 8 and 9. Other lengths print the fixed part
                // followed by an unknown verdict.
                if (String[0] == 10) {
                    result = result + "baInterfaceNr(1)              :" + HexTurn.Byte_TrunToHex(String[8]) + "     \n";
                    result = result + "baInterfaceNr(2)              :" + HexTurn.Byte_TrunToHex(String[9]) + "     \n";
                    result = result + "###########  解析是否正确 " + (String[0] == 0x0a ? "true" : "false") + "  ################\n";
                } else if (String[0] == 0x09) {
                    result = result + "baInterfaceNr(0)              :" + HexTurn.Byte_TrunToHex(String[8]) + "     \n";
                    result = result + "###########  解析是否正确 " + (String[0] == 0x09 ? "true" : "false") + "  ################\n";
                } else {
                    result = result + "###########  解析是否正确  未知？  ################\n";
                }
            } else if (String[2] == 0x02) {  // 	Input terminal
                // 1.0 input terminal, 12 bytes: ID at 3, type at 4–5, associated terminal at 6,
                // channel count at 7, channel config at 8–9, then string indexes at 10 and 11.
                result = "  -USB1.0----------------------Class-specific AC ---Input Terminal Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";
                result = result + "bTerminalID                  :" + HexTurn.Byte_TrunToHex(String[3]) + "    \n";

                int l1 = HexTurn.Byte_TrunToInt(String[5]);
                int l2 = HexTurn.Byte_TrunToInt(String[4]);

                String wTerminalType = HexTurn.Byte_TrunToHex(String[5]) + HexTurn.Byte_TrunToHex(String[4]);
                // The terminal type is rebuilt as a little-endian word for the name lookup. Bytes
                // 0x01, 0x02 give 2*256 + 1 = 0x0201, which getTerminalType names Microphone; an
                // unlisted word adds an empty name.
                int TerminalType = (l1 * 256) + l2;

                result = result + "wTerminalType                :" + wTerminalType + "   " + getTerminalType(TerminalType) + "  \n";
                result = result + "bAssocTerminal               :" + HexTurn.Byte_TrunToHex(String[6]) + "     \n";
                result = result + "bNrChannels                  :" + HexTurn.Byte_TrunToHex(String[7]) + "     \n";  // 逻辑通道数

                int l3 = HexTurn.Byte_TrunToInt(String[9]);
                int l4 = HexTurn.Byte_TrunToInt(String[8]);

                String wChannelConfig = HexTurn.Byte_TrunToHex(String[9]) + HexTurn.Byte_TrunToHex(String[8]);
                result = result + "wChannelConfig                :" + wChannelConfig + "     \n";


                result = result + "iChannelNames                  :" + HexTurn.Byte_TrunToHex(String[10]) + "     \n";
                result = result + "iTerminal                  :" + HexTurn.Byte_TrunToHex(String[11]) + "     \n";
                result = result + "###########  解析是否正确 " + (String[0] == 0x0c ? "true" : "false") + "  ################\n";
            } else if (String[2] == 0x03) {
                // 1.0 output terminal, 9 bytes: the source unit ID is at 7 and the string index at
                // 8. The type is printed through Int_TrunToHex of the combined word, not the
                // joined byte text used for input terminals.
                result = "  -USB1.0----------------------Class-specific AC--Output Terminal Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";
                result = result + "bTerminalID                  :" + HexTurn.Byte_TrunToHex(String[3]) + "    \n";

                int l1 = HexTurn.Byte_TrunToInt(String[5]);
                int l2 = HexTurn.Byte_TrunToInt(String[4]);

                String wTerminalType = HexTurn.Byte_TrunToHex(String[5]) + HexTurn.Byte_TrunToHex(String[4]);
                int TerminalType = (l1 * 256) + l2;

                result = result + "wTerminalType                :" + HexTurn.Int_TrunToHex(TerminalType) + "   " + getTerminalType(TerminalType) + "  \n";
                result = result + "bAssocTerminal               :" + HexTurn.Byte_TrunToHex(String[6]) + "     \n";
                result = result + "bSourceID                    :" + HexTurn.Byte_TrunToHex(String[7]) + "     \n";
                result = result + "iTerminal                    :" + HexTurn.Byte_TrunToHex(String[8]) + "     \n";
                result = result + "###########  解析是否正确 " + (String[0] == 0x09 ? "true" : "false") + "  ################\n";
            } else if (String[2] == 0x04) {
                // 1.0 mixer unit; its later fields shift with the pin count p in byte 4. p source
                // IDs start at 5, then bNrChannels at 5+p, the channel config at 6+p and 7+p, and
                // iChannelNames at 8+p. With p = 2, the sources are bytes 5 and 6, bNrChannels is
                // byte 7, the config is bytes 8–9 and the name index is byte 10.
                result = "  -USB1.0+------------------------Class-specific AC---Mixer Unit Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";
                result = result + "bUnitD                       :" + HexTurn.Byte_TrunToHex(String[3]) + "    \n";
                result = result + "bNrInPins                    :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";

                // The loop compares against the signed byte. A pin count of 0x80 or more is
                // negative, so no source IDs are printed. The offsets after the loop then go
                // negative and throw into the catch in whichDesc.
                for (int i = 0; i < String[4]; i++) {
                    result = result + "baCSourceID(" + (i + 1) + ")         :" + HexTurn.Byte_TrunToHex(String[5 + i]) + " \n";
                }
                result = result + "bNrChannels                  :" + HexTurn.Byte_TrunToHex(String[5 + String[4]]) + "     \n";  // 逻辑通道数
                int l3 = HexTurn.Byte_TrunToInt(String[7 + String[4]]);
                int l4 = HexTurn.Byte_TrunToInt(String[6 + String[4]]);

                String wChannelConfig = HexTurn.Byte_TrunToHex(String[7 + String[4]]) + HexTurn.Byte_TrunToHex(String[6 + String[4]]);
                result = result + "wChannelConfig               :" + wChannelConfig + "     \n";
                result = result + "iChannelNames                :" + HexTurn.Byte_TrunToHex(String[8 + String[4]]) + "     \n";

                // The bmControls buffer starts at index 9 + p and holds bLength − (10 + p) bytes.
                // For p = 2 and bLength 13, that is 1 byte at index 11. If bLength is smaller
                // than 10 + p, the size is negative, and the resulting exception is caught in
                // whichDesc.
                byte[] buff = new byte[String[0] - (10 + String[4])];
                // The copy runs for the same count as the array size above. It stops one byte
                // short of bLength, leaving the last byte for iMixer.
                for (int i = 0; i < (String[0] - (10 + String[4])); i++) {
                    buff[i] = String[9 + String[4] + i];
                }

                result = result + "bmControls                   :" + HexTurn.printfBs(buff) + "     \n";
                // iMixer is taken from the last byte that bLength names, at index bLength − 1, not
                // from an offset computed from p.
                result = result + "iMixer                       :" + HexTurn.Byte_TrunToHex(String[String[0] - 1]) + "     \n";
                // The verdict is fixed at true. No size is checked for this layout, because
                // bmControls takes whatever room bLength leaves.
                result = result + "###########  解析是否正确 " + "true" + "  ################\n";
            } else if (String[2] == 0x05) {
                // 1.0 selector unit: p input pin source IDs from byte 5, then iSelector as the
                // last byte. The selector label is prepended to the looked-up subtype name.
                result = "  -USB1.0----------------------Class-specific AC--Selector Unit Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + "SELECTOR_UNIT" + Desc_SubType_AC + "\n";
                result = result + "bUnitD                       :" + HexTurn.Byte_TrunToHex(String[3]) + "    \n";
                result = result + "bNrInPins                    :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";
                for (int i = 0; i < String[4]; i++) {
                    result = result + "baCSourceID(" + (i + 1) + ")        :" + HexTurn.Byte_TrunToHex(String[5 + i]) + " \n";
                }
                result = result + "iSelector                    :" + HexTurn.Byte_TrunToHex(String[String[0] - 1]) + "     \n";

                // The expected size is 5 + p + 1. With p = 2 the descriptor must be 8 bytes:
                // sources at 5 and 6 and iSelector at 7.
                result = result + "###########  解析是否正确 " + (String[0] == (5 + String[4] + 1) ? "true" : "false") + "  ################\n";
            } else if (String[2] == 0x06) {
                // 1.0 feature unit: source at 4, control size n at 5, then control fields of n
                // bytes each, up to the final iFeature byte.
                result = "  -USB1.0----------------------Class-specific AC--Feature Unit Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";
                result = result + "bUnitD                       :" + HexTurn.Byte_TrunToHex(String[3]) + "    \n";
                result = result + "bSourceID                    :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";
                result = result + "bControlSize                 :" + HexTurn.Byte_TrunToHex(String[5]) + "     \n";
                // 具体情况未知
                switch (HexTurn.Byte_TrunToInt(String[5])) {
                    case 1:
                        // Size 1: every byte from index 6 up to, but not including, the last one
                        // is a control, bLength − 7 of them. For bLength 10 that is three controls
                        // at bytes 6, 7 and 8, with iFeature at 9.
                        for (int i = 0; i < String[0] - (5 + 1 + 1); i++) {
                            result = result + "baCSourceID(" + (i + 1) + ")     :" + HexTurn.Byte_TrunToHex(String[5 + 1 + i]) + " \n";
                        }
                        break;

                    case 2:
                        // Size 2: (bLength − 7) / 2 two-byte controls starting at byte 6, each
                        // shown high byte first. For bLength 11 that is two controls, bytes 6–7
                        // and 8–9, with iFeature at 10. An odd remainder byte is not printed.
                        for (int i = 0; i < (String[0] - (5 + 2)) / 2; i++) {
                            int l1 = HexTurn.Byte_TrunToInt(String[5 + 2 + 2 * i]);
                            int l2 = HexTurn.Byte_TrunToInt(String[5 + 1 + 2 * i]);

                            String wChannelConfig = HexTurn.Byte_TrunToHex(String[5 + 2 + 2 * i]) + HexTurn.Byte_TrunToHex(String[5 + 1 + 2 * i]);
                            result = result + "baCSourceID(" + (i + 1) + ")     :" + wChannelConfig + " \n";
                        }
                        break;
                    default:
                        break;
                }
                // iFeature always comes from index bLength − 1, whatever the control size.
                result = result + "iFeature                     :" + HexTurn.Byte_TrunToHex(String[String[0] - 1]) + "     \n";
                result = result + "###########  解析是否正确 " + "true" + "  ################\n";

            } else {
                // Any 1.0 subtype other than 1–6 gets only the raw dump and a not-parsed marker.
                result = "  -USB1.0------------------------未知0x24 Class-specific AC Descriptor------------------------ \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "###########  解析错误 无法解析  ################\n";
            }
        } else if ((USB_VERSION >= 200)) {
            if (String[2] == 0x01) {
                // 2.0 header, 9 bytes: bcdADC at 3–4, bCategory at 5, wTotalLength at 6–7 and
                // bmControls at 8. No interface numbers are read.
                result = "  -USB2.0+------------------------Class-specific AC---Header  Interface Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";


                int l1 = HexTurn.Byte_TrunToInt(String[4]);
                int l2 = HexTurn.Byte_TrunToInt(String[3]);

                String str_bcdADC = HexTurn.Byte_TrunToHex(String[4]) + HexTurn.Byte_TrunToHex(String[3]);
                result = result + "bcdADC                       :" + str_bcdADC + "     \n";
                result = result + "bCategory                    :" + HexTurn.Byte_TrunToHex(String[5]) + "     \n";
                int l3 = HexTurn.Byte_TrunToInt(String[7]);
                int l4 = HexTurn.Byte_TrunToInt(String[6]);

                String _wTotalLength = HexTurn.Byte_TrunToHex(String[7]) + HexTurn.Byte_TrunToHex(String[6]);

                result = result + "wTotalLength                 :" + _wTotalLength + "     \n";
                result = result + "bmControls                   :" + HexTurn.Byte_TrunToHex(String[8]) + "     \n";

                result = result + "###########  解析是否正确 " + (String[0] == 0x09 ? "true" : "false") + "  ################\n";
            } else if (String[2] == 0x02) {  // 	Input terminal

                // 2.0 input terminal, 17 bytes. It adds a clock source ID at 7 and moves
                // bNrChannels to 8. The channel config widens to four bytes at 9–12, and two-byte
                // bmControls sit at 14–15 before iTerminal at 16.
                result = "  -USB2.0+------------------------Class-specific AC---Input Terminal Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";
                result = result + "bTerminalID                  :" + HexTurn.Byte_TrunToHex(String[3]) + "    \n";

                int l1 = HexTurn.Byte_TrunToInt(String[5]);
                int l2 = HexTurn.Byte_TrunToInt(String[4]);

                String wTerminalType = HexTurn.Byte_TrunToHex(String[5]) + HexTurn.Byte_TrunToHex(String[4]);
                int TerminalType = (l1 * 256) + l2;

                result = result + "wTerminalType                :" + wTerminalType + "   " + getTerminalType(TerminalType) + "  \n";
                result = result + "bAssocTerminal               :" + HexTurn.Byte_TrunToHex(String[6]) + "     \n";
                result = result + "bCSourceID                  :" + HexTurn.Byte_TrunToHex(String[7]) + "     \n";
                result = result + "bNrChannels                  :" + HexTurn.Byte_TrunToHex(String[8]) + "     \n";  // 逻辑通道数

                l1 = HexTurn.Byte_TrunToInt(String[12]);
                l2 = HexTurn.Byte_TrunToInt(String[11]);
                int l3 = HexTurn.Byte_TrunToInt(String[10]);
                int l4 = HexTurn.Byte_TrunToInt(String[9]);

                // The four channel-config bytes are joined from byte 12 down to byte 9, so the
                // value reads most significant byte first. Stored bytes 0x03, 0x00, 0x00, 0x00
                // appear in the order 00, 00, 00, 03.
                String wChannelConfig = HexTurn.Byte_TrunToHex(String[12]) + HexTurn.Byte_TrunToHex(String[11]) + HexTurn.Byte_TrunToHex(String[10]) + HexTurn.Byte_TrunToHex(String[9]);
                result = result + "wChannelConfig                :" + wChannelConfig + "     \n";


                result = result + "iChannelNames                  :" + HexTurn.Byte_TrunToHex(String[13]) + "     \n";

                l1 = HexTurn.Byte_TrunToInt(String[15]);
                l2 = HexTurn.Byte_TrunToInt(String[14]);

                String wChannelConfig2 = HexTurn.Byte_TrunToHex(String[15]) + HexTurn.Byte_TrunToHex(String[14]);
                result = result + "bmControls                :" + wChannelConfig2 + "     \n";
                result = result + "iTerminal                  :" + HexTurn.Byte_TrunToHex(String[16]) + "     \n";

                result = result + "###########  解析是否正确 " + (String[0] == 17 ? "true" : "false") + "  ################\n";
            } else if (String[2] == 0x03) {

                // 2.0 output terminal, 12 bytes: source unit at 7, clock source at 8, two-byte
                // bmControls at 9–10 shown high byte first, and iTerminal at 11.
                result = "  -USB2.0+------------------------Class-specific AC---Output Terminal Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";

                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";
                result = result + "bTerminalID                  :" + HexTurn.Byte_TrunToHex(String[3]) + "    \n";

                int l1 = HexTurn.Byte_TrunToInt(String[5]);
                int l2 = HexTurn.Byte_TrunToInt(String[4]);

                String wTerminalType = HexTurn.Byte_TrunToHex(String[5]) + HexTurn.Byte_TrunToHex(String[4]);
                int TerminalType = (l1 * 256) + l2;
                result = result + "wTerminalType                :" + wTerminalType + "   " + getTerminalType(TerminalType) + "  \n";

                result = result + "bAssocTerminal               :" + HexTurn.Byte_TrunToHex(String[6]) + "     \n";
                result = result + "bSourceID                  :" + HexTurn.Byte_TrunToHex(String[7]) + "     \n";
                result = result + "bCSourceID                  :" + HexTurn.Byte_TrunToHex(String[8]) + "     \n";
                l1 = HexTurn.Byte_TrunToInt(String[10]);
                l2 = HexTurn.Byte_TrunToInt(String[9]);
                String bmControls = HexTurn.Byte_TrunToHex(String[10]) + HexTurn.Byte_TrunToHex(String[9]);
                result = result + "bmControls                :" + bmControls + "   \n";
                result = result + "iTerminal                  :" + HexTurn.Byte_TrunToHex(String[11]) + "     \n";

                result = result + "###########  解析是否正确 " + (String[0] == 12 ? "true" : "false") + "  ################\n";
            } else if (String[2] == 0x04) {
                // 2.0 mixer unit: only the pin sources and bNrChannels are printed, and the fields
                // after them are shown as ellipses.
                result = "  -USB2.0+------------------------Class-specific AC---Mixer Unit Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";
                result = result + "bUnitD                       :" + HexTurn.Byte_TrunToHex(String[3]) + "    \n";
                result = result + "bNrInPins                    :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";
                // i is declared outside the loop so that, after the last source ID, it equals the
                // pin count. bNrChannels is then read at byte 5 + p; with p = 2 that is byte 7. A
                // negative pin count skips the loop, leaving i at 0, so byte 5 is read instead.
                int i = 0;
                while (i < String[4]) {
                    result = result + "baCSourceID(" + (i + 1) + ")     :" + HexTurn.Byte_TrunToHex(String[5 + i]) + " \n";
                    i++;
                }
                result = result + "bNrChannels                 :" + HexTurn.Byte_TrunToHex(String[i + 5]) + "     \n";
                result = result + "...\n";
                result = result + "...\n";
                result = result + "...\n";
                // Without a full parse, the verdict only requires bLength above 12.
                result = result + "###########  解析是否正确 " + (String[0] > 12 ? "true" : "false") + "  baCSourceID.size ?= bNrInPins ################\n";
            } else if (String[2] == 0x05) {
                // 2.0 selector unit: p sources from byte 5, then bmControls and a string index as
                // the last two bytes. Those two are located from bLength, not from p.
                result = "  -USB2.0+------------------------Class-specific AC---Selector Unit Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";
                result = result + "bUnitD                       :" + HexTurn.Byte_TrunToHex(String[3]) + "    \n";
                result = result + "bNrInPins                    :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";
                for (int i = 0; i < String[4]; i++) {
                    result = result + "baCSourceID(" + (i + 1) + ")     :" + HexTurn.Byte_TrunToHex(String[5 + i]) + " \n";
                }
                result = result + "bmControls                   :" + HexTurn.Byte_TrunToHex(String[String[0] - 2]) + "     \n";
                result = result + "iClockSelector               :" + HexTurn.Byte_TrunToHex(String[String[0] - 1]) + "     \n";

                // The expected size is p + 7. For p = 3 the descriptor is 10 bytes: sources at
                // 5–7, bmControls at 8 and the string index at 9.
                result = result + "###########  解析是否正确 " + (String[0] == (String[4] + 7) ? "true" : "false") + " ################\n";
            } else if (String[2] == 0x06) {
                // 2.0 feature unit: source at 4, then a run of four-byte control words, then
                // iFeature as the last byte.
                result = "  -USB2.0+------------------------Class-specific AC---Feature Unit Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";
                result = result + "bUnitD                       :" + HexTurn.Byte_TrunToHex(String[3]) + "    \n";
                result = result + "baSourceID                   :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";
                // The entry count is (bLength − 6) / 4, the bytes left after the 5-byte head and
                // the 1-byte iFeature. bLength 18 gives 3 entries at 5–8, 9–12 and 13–16, with
                // iFeature at 17. Leftover bytes that do not fill a word are skipped.
                int number = (HexTurn.Byte_TrunToInt(String[0]) - 6) / 4;
                for (int i = 0; i < number; i++) {
                    int l1 = HexTurn.Byte_TrunToInt(String[8 + 4 * i]);
                    int l2 = HexTurn.Byte_TrunToInt(String[7 + 4 * i]);
                    int l3 = HexTurn.Byte_TrunToInt(String[6 + 4 * i]);
                    int l4 = HexTurn.Byte_TrunToInt(String[5 + 4 * i]);
                    // Each entry is a little-endian 32-bit word rebuilt from its four bytes, the
                    // lowest at 5 + 4i and the highest at 8 + 4i, and printed through
                    // Int_TrunToHex. Bytes 0x0f, 0x00, 0x00, 0x00 give 15.
                    int sum = l1 * 256 * 256 * 256 + l2 * 256 * 256 + l3 * 256 + l4;

                    result = result + "bmaControls(" + (i + 1) + ")     :" + HexTurn.Int_TrunToHex(sum) + " \n";

                }
                result = result + "iFeature                   :" + HexTurn.Byte_TrunToHex(String[String[0] - 1]) + "     \n";
                result = result + "###########  解析是否正确 " + "true" + " ################\n";
            } else if (String[2] == 0x07) {
                // 2.0 effect unit. Only the unit ID, the effect type word at bytes 4–5 (printed
                // under the wTerminalType label) and the source at 6 are shown. No verdict line is
                // added.
                result = "  -USB2.0+------------------------Class-specific AC---Effect Unit Descriptor (有较多情况)--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";
                result = result + "bUnitID                      :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";
                int l1 = HexTurn.Byte_TrunToInt(String[5]);
                int l2 = HexTurn.Byte_TrunToInt(String[4]);
                // Little-endian, as elsewhere: bytes 0x02, 0x00 at 4–5 give 0*256 + 2 = 2.
                int EffectType = l1 * 256 + l2;

                result = result + "wTerminalType                :" + HexTurn.Int_TrunToHex(EffectType) + "    \n";

                result = result + "bSourceID                    :" + HexTurn.Byte_TrunToHex(String[6]) + "     \n";
                result = result + "...\n";
                result = result + "...\n";
                result = result + "...\n";
            } else if (String[2] == 0x08) {
                // 2.0 processing unit: the process type at 4–5, shown high byte first, and the pin
                // count at 6. The rest is elided and no verdict is added.
                result = "  -USB2.0+------------------------Class-specific AC--- Processing Unit Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";
                result = result + "bUnitID                      :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";
                // 具体的类型未解析
                int l1 = HexTurn.Byte_TrunToInt(String[5]);
                int l2 = HexTurn.Byte_TrunToInt(String[4]);
                String wProcessType = HexTurn.Byte_TrunToHex(String[5]) + HexTurn.Byte_TrunToHex(String[4]);
                result = result + "wProcessType                 :" + wProcessType + "    \n";

                result = result + "bNrInPins                     :" + HexTurn.Byte_TrunToHex(String[6]) + "     \n";
                result = result + "...\n";
                result = result + "...\n";
                result = result + "...\n";
            } else if (String[2] == 0x09) {
                // 2.0 extension unit: printed with the same fields as the processing unit,
                // including the wProcessType label for bytes 4–5.
                result = "  -USB2.0+------------------------ Class-specific AC--- Extension Unit Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";
                result = result + "bUnitID                      :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";
                // 具体的类型未解析
                int l1 = HexTurn.Byte_TrunToInt(String[5]);
                int l2 = HexTurn.Byte_TrunToInt(String[4]);
                String wProcessType = HexTurn.Byte_TrunToHex(String[5]) + HexTurn.Byte_TrunToHex(String[4]);
                result = result + "wProcessType                 :" + wProcessType + "    \n";
                result = result + "bNrInPins                     :" + HexTurn.Byte_TrunToHex(String[6]) + "     \n";
                result = result + "...\n";
                result = result + "...\n";
                result = result + "...\n";
            } else if (String[2] == 0x0a) {
                // 2.0 clock source, 8 bytes: clock ID at 3, attributes at 4, controls at 5,
                // associated terminal at 6 and string index at 7.
                result = "  -USB2.0+------------------------Class-specific AC---Clock Source Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";

                result = result + "bClockID                     :" + HexTurn.Byte_TrunToHex(String[3]) + "    \n";

                result = result + "bmAttributes                 :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";

                result = result + "bmControls                   :" + HexTurn.Byte_TrunToHex(String[5]) + "     \n";

                result = result + "bAssocTerminal               :" + HexTurn.Byte_TrunToHex(String[6]) + "     \n";
                result = result + "iClockSource                 :" + HexTurn.Byte_TrunToHex(String[7]) + "     \n";

                result = result + "###########  解析是否正确 " + (String[0] == 0x08 ? "true" : "false") + "  ################\n";
            } else if (String[2] == 0x0b) {
                // 2.0 clock selector: pin sources from byte 5, then bmControls and the string
                // index as the last two bytes.
                result = "  -USB2.0+------------------------Class-specific AC---Clock Selector Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";

                result = result + "bClockID                     :" + HexTurn.Byte_TrunToHex(String[3]) + "    \n";

                result = result + "bNrInPins                    :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";
                // Here the source count comes from bLength − 7 instead of the pin count at byte 4.
                // Every byte from index 5 up to the controls byte is printed as a source: bLength
                // 9 gives sources at 5 and 6.
                for (int i = 0; i < String[0] - 7; i++) {
                    result = result + "baCSourceID(" + (i + 1) + ")         :" + HexTurn.Byte_TrunToHex(String[5 + i]) + " \n";
                }
                result = result + "bmControls                   :" + HexTurn.Byte_TrunToHex(String[String[0] - 2]) + "     \n";
                result = result + "iClockSelector               :" + HexTurn.Byte_TrunToHex(String[String[0] - 1]) + "     \n";
                // The verdict cross-checks the two counts: bLength must equal p + 7, for example 9
                // when byte 4 is 2.
                result = result + "###########  解析是否正确 " + (String[0] == (String[4] + 7) ? "true" : "false") + " ################\n";
            } else if (String[2] == 0x0c) {
                // 2.0 clock multiplier, 7 bytes: clock ID at 3, source clock at 4, controls at 5
                // and string index at 6.
                result = "  -USB2.0+-----------------------Class-specific AC---Clock Multiplier Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";

                result = result + "bClockID                     :" + HexTurn.Byte_TrunToHex(String[3]) + "    \n";

                result = result + "bCSourceID                   :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";

                result = result + "bmControls                   :" + HexTurn.Byte_TrunToHex(String[5]) + "     \n";

                result = result + "iClockMultiplier             :" + HexTurn.Byte_TrunToHex(String[6]) + "     \n";
                result = result + "###########  解析是否正确 " + (String[0] == 0x07 ? "true" : "false") + "  ################\n";
            } else if (String[2] == 0x0d) {
                // 2.0 sample rate converter, 8 bytes: unit ID at 3, source at 4, input and output
                // clock sources at 5 and 6, and string index at 7.
                result = "  -USB2.0+----------------------Class-specific AC----Sampling Rate Converter Unit Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + Desc_SubType_AC + "\n";

                result = result + "bUnitID                      :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";

                result = result + "bSourceID                    :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";

                result = result + "bCSourceID                   :" + HexTurn.Byte_TrunToHex(String[5]) + "     \n";

                result = result + "bCSourceOutID                :" + HexTurn.Byte_TrunToHex(String[6]) + "     \n";

                result = result + "iSRC                         :" + HexTurn.Byte_TrunToHex(String[7]) + "     \n";

                result = result + "###########  解析是否正确 " + (String[0] == 0x08 ? "true" : "false") + "  ################\n";
            } else {
                // 2.0 subtypes outside 1–0x0d get only the raw dump and a not-parsed marker.
                result = "  --USB2.0+-----------------------未知0x24  Class-specific AC--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "###########  解析错误 无法解析  ################\n";
            }

        } else {
            // Reached when USB_VERSION is below 100. This includes the initial 0, before any
            // device or interface descriptor has set it.
            result = "  --未知USB版本----------------------- Parse0x24 Class-specific AC Descriptor---------------------\n" + HexTurn.printfBs(String) + "     \n";
            result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
            result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";
            result = result + "###########  解析错误 无法解析完整！ USB_VERSION 未知类型  ################\n";
        }


        return result;
    }


    /**
     * Formats AudioStreaming class-specific interface descriptors, split first by USB_VERSION and
     * then by the subtype at byte 2. The descriptor type label is looked up once and reused by
     * every branch. The subtype names are fixed text here, not taken from the AudioControl lookup.
     */
    private static String Parse0x24_AudioStream(byte[] String, String result) {
        String Desc_Type_CS = getAudioClassSpecific_DescriptorTypes(String[1]);


        if ((USB_VERSION >= 100) && (USB_VERSION < 200)) {
            // 1.0 AS_GENERAL, 7 bytes: linked terminal at 3, delay at 4 and the format tag at 5–6.
            if (String[2] == 0x01) {  // AS_GENERAL
                result = "  -USB1.0------------------------ Class-specific AS AS_GENERAL Interface Descriptor --------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + "AS_GENERAL" + " \n";

                result = result + "bTerminalLink                :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";

                result = result + "bDelay                       :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";

                int l1 = HexTurn.Byte_TrunToInt(String[6]);
                int l2 = HexTurn.Byte_TrunToInt(String[5]);

                // The tag is rebuilt little-endian for the PCM test. Bytes 0x01, 0x00 give 1, the
                // only tag value this method names.
                int iFormat = (l1 * 256 + l2);

                String wFormatTag = HexTurn.Byte_TrunToHex(String[6]) + HexTurn.Byte_TrunToHex(String[5]);

                result = result + "wFormatTag                :" + wFormatTag + "   " + (iFormat == 0x01 ? "PCM Format" : " ") + "  \n";
                result = result + "###########  解析是否正确 " + (String[0] == 0x07 ? "true" : "false") + "  ################\n";
            } else if (String[2] == 0x02) {
                // 1.0 format type: channels at 4, subframe size at 5, bit resolution at 6 and
                // frequency count n at 7. n three-byte sampling frequencies follow from byte 8.
                result = "  -USB1.0------------------------Class-specific AS   Format Type Descriptor --------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + "FORMAT_TYPE." + " \n";

                result = result + "bFormatType                  :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";
                result = result + "bNrChannels                  :" + HexTurn.Byte_TrunToHex(String[4]) + "   逻辑通道数  \n";
                result = result + "bSubFrameSize                :" + HexTurn.Byte_TrunToHex(String[5]) + "  一个取样点占多少字节   \n";
                result = result + "bBitResolution                :" + HexTurn.Byte_TrunToHex(String[6]) + "  取样点解析度   \n";
                result = result + "bSamFreqType                  :" + HexTurn.Byte_TrunToHex(String[7]) + "  支援取样点频率个数   \n";


                int l1 = 0;
                int l2 = 0;
                int l3 = 0;
                int sumNumber = 0;
                // n drives both the loop and the size check. n = 0 prints no frequencies and
                // expects bLength 8. A count that runs past the array throws into the catch.
                sumNumber = HexTurn.Byte_TrunToInt(String[7]);
                for (int i = 0; i < sumNumber; i++) {
                    l1 = HexTurn.Byte_TrunToInt(String[10 + 3 * i]);
                    l2 = HexTurn.Byte_TrunToInt(String[9 + 3 * i]);
                    l3 = HexTurn.Byte_TrunToInt(String[8 + 3 * i]);

                    // Each frequency is three little-endian bytes shown most significant first.
                    // Bytes 8–10 holding 0x44, 0xAC, 0x00 are shown as the text of 0x00, 0xAC,
                    // 0x44 in that order, the value 0x00AC44, which is 44100.
                    String tSamFreq = HexTurn.Byte_TrunToHex(String[10 + 3 * i]) + HexTurn.Byte_TrunToHex(String[9 + 3 * i]) + HexTurn.Byte_TrunToHex(String[8 + 3 * i]);
                    result = result + "tSamFreq（" + (i) + "）                :" + tSamFreq + "     \n";

                }
                // The expected size is 8 + 3n: one frequency gives 11 bytes, two give 14.
                result = result + "###########  解析是否正确 " + (String[0] == (8 + 3 * sumNumber) ? "true" : "false") + "  ################\n";
            } else {
                result = "  -USB1.0------------------------未知0x24 Descriptor--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "###########  解析错误 无法解析  ################\n";
            }
        } else if ((USB_VERSION >= 200)) {
            // 2.0 AS_GENERAL, 16 bytes: terminal link at 3, controls at 4, format type at 5, a
            // four-byte bmFormats at 6–9, channel count at 10, a four-byte channel config at 11–14
            // and the name index at 15.
            if (String[2] == 0x01) {  // AS_GENERAL
                result = "  -USB2.0+------------------------ Class-specific AS AS_GENERAL Interface Descriptor --------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + "AS_GENERAL" + " \n";

                result = result + "bTerminalLink                :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";
                result = result + "bmControls                   :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";
                result = result + "bFormatType                  :" + HexTurn.Byte_TrunToHex(String[5]) + "     \n";

                int l1 = HexTurn.Byte_TrunToInt(String[9]);
                int l2 = HexTurn.Byte_TrunToInt(String[8]);
                int l3 = HexTurn.Byte_TrunToInt(String[7]);
                int l4 = HexTurn.Byte_TrunToInt(String[6]);

                // The four-byte bitmaps are joined from the highest index down, so they read most
                // significant byte first. Bytes 6–9 holding 0x01, 0x00, 0x00, 0x00 are shown as
                // the text of 0x00, 0x00, 0x00, 0x01.
                String bmFormats = HexTurn.Byte_TrunToHex(String[9]) + HexTurn.Byte_TrunToHex(String[8]) + HexTurn.Byte_TrunToHex(String[7]) + HexTurn.Byte_TrunToHex(String[6]);
                result = result + "bmFormats                    :" + bmFormats + "    \n";
                result = result + "bNrChannels                  :" + HexTurn.Byte_TrunToHex(String[10]) + "     \n";

                l1 = HexTurn.Byte_TrunToInt(String[14]);
                l2 = HexTurn.Byte_TrunToInt(String[13]);
                l3 = HexTurn.Byte_TrunToInt(String[12]);
                l4 = HexTurn.Byte_TrunToInt(String[11]);

                String bmChannelConfig = HexTurn.Byte_TrunToHex(String[14]) + HexTurn.Byte_TrunToHex(String[13]) + HexTurn.Byte_TrunToHex(String[12]) + HexTurn.Byte_TrunToHex(String[11]);
                result = result + "bmChannelConfig                    :" + bmChannelConfig + "    \n";
                result = result + "iChannelNames                   :" + HexTurn.Byte_TrunToHex(String[15]) + "     \n";
                result = result + "###########  解析是否正确 " + (String[0] == 0x10 ? "true" : "false") + "  ################\n";
            } else if (String[2] == 0x02) {  //   SubType = FORMAT_TYPE

                // 2.0 format type, 6 bytes: only the format type, subslot size and bit resolution.
                // No frequency list is read in this layout.
                result = "  -USB2.0------------------------Class-specific AS   Format Type Descriptor --------------------- \n" + HexTurn.printfBs(String) + "     \n";

                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + "FORMAT_TYPE." + " \n";
                result = result + "bFormatType                  :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";
                result = result + "bSubslotSize                :" + HexTurn.Byte_TrunToHex(String[4]) + "  一个取样点占多少字节   \n";
                result = result + "bBitResolution                :" + HexTurn.Byte_TrunToHex(String[5]) + "  取样点解析度bits   \n";
                result = result + "###########  解析是否正确 " + (String[0] == 0x06 ? "true" : "false") + "  ################\n";
            } else if (String[2] == 0x03) {  //   SubType = ENCODER
                // 2.0 encoder, 21 bytes: encoder ID at 3, encoder type at 4, controls at 8–11
                // shown high byte first, eight parameter string indexes at 12–19 and iEncoder at
                // 20. Bytes 5–7 appear only in the raw dump.
                result = "  -USB2.0+------------------------ Class-Specific AS Encoder Descriptor --------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + "ENCODER." + " \n";
                result = result + "bEncoderID                  :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";
                result = result + "bEncoder                  :" + HexTurn.Byte_TrunToHex(String[4]) + "   \n";
                int l1 = HexTurn.Byte_TrunToInt(String[11]);
                int l2 = HexTurn.Byte_TrunToInt(String[10]);
                int l3 = HexTurn.Byte_TrunToInt(String[9]);
                int l4 = HexTurn.Byte_TrunToInt(String[8]);
                result = result + "bmControls                     :" + HexTurn.Byte_TrunToHex(String[11]) + HexTurn.Byte_TrunToHex(String[10]) + HexTurn.Byte_TrunToHex(String[9]) + HexTurn.Byte_TrunToHex(String[8]) + "    \n";
                result = result + "iParam1                 :" + HexTurn.Byte_TrunToHex(String[12]) + "   \n";
                result = result + "iParam2                 :" + HexTurn.Byte_TrunToHex(String[13]) + "   \n";
                result = result + "iParam3                 :" + HexTurn.Byte_TrunToHex(String[14]) + "   \n";
                result = result + "iParam4                 :" + HexTurn.Byte_TrunToHex(String[15]) + "   \n";
                result = result + "iParam5                 :" + HexTurn.Byte_TrunToHex(String[16]) + "   \n";
                result = result + "iParam6                 :" + HexTurn.Byte_TrunToHex(String[17]) + "   \n";
                result = result + "iParam7                 :" + HexTurn.Byte_TrunToHex(String[18]) + "   \n";
                result = result + "iParam8                 :" + HexTurn.Byte_TrunToHex(String[19]) + "   \n";
                result = result + "iEncoder                 :" + HexTurn.Byte_TrunToHex(String[20]) + "   \n";
                result = result + "###########  解析是否正确 " + (String[0] == 0x15 ? "true" : "false") + "  ################\n";
            } else if (String[2] == 0x04) {  //   SubType = DECODER
                // 2.0 decoder, 10 bytes: decoder ID at 3, type at 4, a two-byte capabilities field
                // at 5–6, features at 7, controls at 8 and iDecoder at 9.
                result = "  -USB2.0+------------------------ Class-specific AS Decoder Descriptor (有很多种情况未解析)--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + Desc_Type_CS + "\n";
                result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + "DECODER" + " \n";
                result = result + "bDecoderID                   :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";
                result = result + "bDecoder                     :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";

                int l1 = HexTurn.Byte_TrunToInt(String[6]);
                int l2 = HexTurn.Byte_TrunToInt(String[5]);
                result = result + "bmMPEGCapabilities           :" + HexTurn.Byte_TrunToHex(String[6]) + HexTurn.Byte_TrunToHex(String[5]) + "    \n";
                result = result + "bmMPEGFeatures               :" + HexTurn.Byte_TrunToHex(String[7]) + "     \n";

                result = result + "bmControls                   :" + HexTurn.Byte_TrunToHex(String[8]) + "     \n";
                result = result + "iDecoder                     :" + HexTurn.Byte_TrunToHex(String[9]) + "     \n";
                result = result + "###########  解析是否正确 " + (String[0] == 0x0a ? "true" : "false") + "  ################\n";
            } else {
                // Subtypes other than 1–4 get only the raw dump and a not-parsed marker.
                result = "  --USB2.0+-----------------------未知0x24  Class-specific AS--------------------- \n" + HexTurn.printfBs(String) + "     \n";
                result = result + "###########  解析错误 无法解析  ################\n";
            }


        } else {
            // A USB_VERSION below 100, including the initial 0, cannot select a layout, so only
            // the two header bytes are shown.
            result = "  -未知USB版本------------------------ Parse0x24 Descriptor---------------------\n" + HexTurn.printfBs(String) + "     \n";
            result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
            result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";
            result = result + "###########  解析错误 无法解析完整！ USB_VERSION 未知类型  ################\n";
        }


        return result;
    }


    //  0x25  Audio Data Endpoint Descriptor
    private static String Parse0x25(byte[] String, String result) {
        // Audio class-specific endpoint descriptors are laid out according to the subclass of the
        // last interface. Subclass 1 and subclass 2 each split again by USB_VERSION. Any other
        // subclass gets a header-only dump.
        if (bInterfaceSubClass == 0x01) {
            if ((USB_VERSION >= 100) && (USB_VERSION < 200)) {
                // Only subtype 1 is formatted. For any other subtype the incoming label is
                // returned unchanged, with no dump.
                if (String[2] == 0x01) {
                    result = "  --USB1.0----------------------- Class-specific AC Isochronous Audio Data Endpoint Descriptor --------------------- \n" + HexTurn.printfBs(String) + "     \n";
                    result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                    result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + getAudioClassSpecific_DescriptorTypes(String[1]) + "\n";
                    result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + "GENERAL" + " \n";
                    result = result + "bmAttributes                 :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";
                    result = result + "bLockDelayUnits              :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";

                    // The 1.0 layout reads the lock delay unit at 4 and the two-byte delay at 5–6,
                    // shown high byte first.
                    String wLockDelay = HexTurn.Byte_TrunToHex(String[6]) + HexTurn.Byte_TrunToHex(String[5]);

                    result = result + "wLockDelay                   :" + wLockDelay + "     \n";


                    result = result + "###########  文档显示 没有这种情况  ################\n";
                }
            } else if ((USB_VERSION >= 200) && (USB_VERSION < 300)) {
                if (String[2] == 0x01) {
                    result = "  -USB2.0+------------------------ Class-specific AC Isochronous Audio Data Endpoint Descriptor --------------------- \n" + HexTurn.printfBs(String) + "     \n";
                    result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                    result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + getAudioClassSpecific_DescriptorTypes(String[1]) + "\n";
                    result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + "GENERAL" + " \n";
                    result = result + "bmAttributes                 :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";
                    result = result + "bLockDelayUnits              :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";

                    String wLockDelay = HexTurn.Byte_TrunToHex(String[6]) + HexTurn.Byte_TrunToHex(String[5]);

                    result = result + "wLockDelay                   :" + wLockDelay + "     \n";


                    result = result + "###########  文档显示 没有这种情况  ################\n";
                }
            } else {
                result = "  -------------------------  Class-specific AC Isochronous Audio Data Endpoint Descriptor---------------------\n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";
                result = result + "###########  解析错误 无法解析完整！ USB_VERSION 未知类型  ################\n";
            }
        } else if (bInterfaceSubClass == 0x02) {
            if ((USB_VERSION >= 100) && (USB_VERSION < 200)) {
                if (String[2] == 0x01) {
                    // For 1.0 the lock delay unit is byte 4: 1 means milliseconds, 2 means decoded
                    // PCM samples, and any other value clears the note. The chosen unit is also
                    // appended to the wLockDelay line.
                    String lockDelayUnits = "   LockDelay单位：";
                    String lockDelayUnitsUnit = "";
                    // The length test guards only the label. The field lines below read bytes up
                    // to 6 in any case, so a shorter array ends in the catch in whichDesc.
                    if (String.length > 4) {
                        if (String[4] == 0x01) {
                            lockDelayUnits = "   LockDelay单位：" + "(Milliseconds)";
                            lockDelayUnitsUnit = "(Milliseconds)";
                        } else if (String[4] == 0x02) {
                            lockDelayUnits = "   LockDelay单位：" + "(Decoded PCM samples)";
                            lockDelayUnitsUnit = "(Decoded PCM samples)";
                        } else {
                            lockDelayUnits = "";
                        }
                    }

                    result = "  -USB1.0------------------------ Class-specific AS Isochronous Audio Data Endpoint Descriptor --------------------- \n" + HexTurn.printfBs(String) + "     \n";
                    result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                    result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + getAudioClassSpecific_DescriptorTypes(String[1]) + "\n";
                    result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + "GENERAL" + " \n";
                    result = result + "bmAttributes                 :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";
                    result = result + "bLockDelayUnits              :" + HexTurn.Byte_TrunToHex(String[4]) + lockDelayUnits + " \n";

                    String wLockDelay = HexTurn.Byte_TrunToHex(String[6]) + HexTurn.Byte_TrunToHex(String[5]);

                    result = result + "wLockDelay                :" + wLockDelay + "     " + lockDelayUnitsUnit + "\n";


                    // A 1.0 streaming endpoint descriptor is checked against 7 bytes.
                    result = result + "###########  解析是否正确 " + (String[0] == 0x07 ? "true" : "false") + "  ################\n";
                }
            } else if ((USB_VERSION >= 200)) {
                if (String[2] == 0x01) {
                    String lockDelayUnits = "   LockDelay单位：";
                    String lockDelayUnitsUnit = "";
                    if (String.length > 4) {
                        // Same unit mapping as the 1.0 branch, read from byte 5: 1 milliseconds, 2
                        // decoded PCM samples, anything else clears the note.
                        if (String[5] == 0x01) {
                            lockDelayUnits = "   LockDelay单位：" + "(Milliseconds)";
                            lockDelayUnitsUnit = "(Milliseconds)";
                        } else if (String[5] == 0x02) {
                            lockDelayUnits = "   LockDelay单位：" + "(Decoded PCM samples)";
                            lockDelayUnitsUnit = "(Decoded PCM samples)";
                        } else {
                            lockDelayUnits = "";
                        }
                    }

                    result = "  -USB2.0+------------------------ Class-specific AS Isochronous Audio Data Endpoint Descriptor --------------------- \n" + HexTurn.printfBs(String) + "     \n";
                    result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                    result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "  " + getAudioClassSpecific_DescriptorTypes(String[1]) + "\n";
                    result = result + "bDescriptorSubtype           :" + HexTurn.Byte_TrunToHex(String[2]) + "  " + "EP_GENERAL" + " \n";
                    result = result + "bmAttributes                 :" + HexTurn.Byte_TrunToHex(String[3]) + "     \n";
                    result = result + "bmControls                   :" + HexTurn.Byte_TrunToHex(String[4]) + "     \n";
                    result = result + "bLockDelayUnits              :" + HexTurn.Byte_TrunToHex(String[5]) + lockDelayUnits + " \n";

                    String wLockDelay = HexTurn.Byte_TrunToHex(String[7]) + HexTurn.Byte_TrunToHex(String[6]);

                    result = result + "wLockDelay                :" + wLockDelay + "     " + lockDelayUnitsUnit + "\n";


                    result = result + "###########  解析是否正确 " + (String[0] == 0x08 ? "true" : "false") + "  ################\n";
                }
            } else {
                // Reached when USB_VERSION is below 100, including the initial 0.
                result = "  ------------------------- Class-specific AS Isochronous Audio Data Endpoint Descriptor---------------------\n" + HexTurn.printfBs(String) + "     \n";
                result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
                result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";
                result = result + "###########  解析错误 无法解析完整！ USB_VERSION 未知类型  ################\n";
            }
        } else {
            // Subclass 0, 3 or any other value: only the two header bytes are shown.
            result = "  ------------------------- Parse0x25 Descriptor---------------------\n" + HexTurn.printfBs(String) + "     \n";
            result = result + "bLength                      :" + HexTurn.Byte_TrunToHex(String[0]) + "     \n";
            result = result + "bDescriptorType              :" + HexTurn.Byte_TrunToHex(String[1]) + "     \n";
            result = result + "###########  解析错误 无法解析完整！ bInterfaceSubClass 未知类型  ################\n";
        }

        return result;
    }


    // Name of a class-specific AC interface descriptor subtype; the numbering depends on the audio class version
    private static String getAudioClassSpecific_AC_DescriptorSubtypes(byte interfaceSubclass) {
        // Unlisted subtypes return the empty string. So do version-dependent cases whose arms do
        // not match the current USB_VERSION. Callers print the result as a blank note after the
        // subtype byte.
        String Desc_SubType_AC = "";
        switch (interfaceSubclass) {
            case (byte) 0x00:
                Desc_SubType_AC = "AC_DESCRIPTOR_UNDEFINED ";
                break;
            case (byte) 0x01:
                Desc_SubType_AC = "HEADER  ";
                break;
            case (byte) 0x02:
                Desc_SubType_AC = "INPUT_TERMINAL   ";
                break;
            case (byte) 0x03:
                Desc_SubType_AC = "OUTPUT_TERMINAL   ";
                break;
            case (byte) 0x04:
                // For 0x04 to 0x06 the dividing line is 300. Below it, 0 included, the first name
                // is used; at 300 and above, the name shifts to the later numbering. For example,
                // 0x05 is SELECTOR_UNIT at 200 and MIXER_UNIT at 300.
                Desc_SubType_AC = USB_VERSION < 300 ? "MIXER_UNIT  " : "EXTENDED_TERMINAL  ";
                break;
            case (byte) 0x05:
                Desc_SubType_AC = USB_VERSION < 300 ? "SELECTOR_UNIT " : "MIXER_UNIT ";
                break;
            case (byte) 0x06:
                Desc_SubType_AC = USB_VERSION < 300 ? "FEATURE_UNIT   " : "SELECTOR_UNIT   ";
                break;
            case (byte) 0x07:
                // 0x07 has names only for 100–299: PROCESSING_UNIT for 100–199 and EFFECT_UNIT for
                // 200–299. USB_VERSION 0 or 300 leaves the empty string.
                if ((USB_VERSION >= 100) && (USB_VERSION < 200)) {
                    Desc_SubType_AC = "PROCESSING_UNIT  ";
                } else if ((USB_VERSION >= 200) && (USB_VERSION < 300)) {
                    Desc_SubType_AC = "EFFECT_UNIT  ";
                }
                break;
            case (byte) 0x08:
                // 0x08 has three outcomes: EXTENSION_UNIT for 100–199, PROCESSING_UNIT for
                // 200–299, and EFFECT_UNIT for everything else, including 0.
                if ((USB_VERSION >= 100) && (USB_VERSION < 200)) {
                    Desc_SubType_AC = "EXTENSION_UNIT  ";
                } else if ((USB_VERSION >= 200) && (USB_VERSION < 300)) {
                    Desc_SubType_AC = "PROCESSING_UNIT  ";
                } else {
                    Desc_SubType_AC = "EFFECT_UNIT  ";
                }
                break;
            case (byte) 0x09:
                // From 0x09 to 0x0d the split is 100–299 against everything else, so USB_VERSION 0
                // gets the later name. 0x0a is CLOCK_SOURCE at 200 but EXTENSION_UNIT at 0 or 300.
                if ((USB_VERSION >= 100) && (USB_VERSION < 300)) {
                    Desc_SubType_AC = "EXTENSION_UNIT  ";
                } else {
                    Desc_SubType_AC = "PROCESSING_UNIT  ";
                }
                break;
            case (byte) 0x0a:
                Desc_SubType_AC = (USB_VERSION >= 100) && (USB_VERSION < 300) ? "CLOCK_SOURCE    " : "EXTENSION_UNIT    ";
                break;
            case (byte) 0x0b:
                Desc_SubType_AC = (USB_VERSION >= 100) && (USB_VERSION < 300) ? "CLOCK_SELECTOR    " : "CLOCK_SOURCE    ";
                break;
            case (byte) 0x0c:
                Desc_SubType_AC = USB_VERSION >= 100 && USB_VERSION < 300 ? "CLOCK_MULTIPLIER    " : "CLOCK_SELECTOR    ";
                break;
            case (byte) 0x0d:
                Desc_SubType_AC = USB_VERSION >= 100 && USB_VERSION < 300 ? "SAMPLE_RATE_CONVERTER    " : "CLOCK_MULTIPLIER    ";
                break;

            // 0x0e to 0x10 have one name each, whatever the value of USB_VERSION.
            case (byte) 0x0e:
                Desc_SubType_AC = "SAMPLE_RATE_CONVERTER  ";
                break;
            case (byte) 0x0f:
                Desc_SubType_AC = "CONNECTORS ";
                break;
            case (byte) 0x10:
                Desc_SubType_AC = "POWER_DOMAIN   ";
                break;
        }
        return Desc_SubType_AC;
    }

    /**
     * Names the class-specific descriptor types 0x20 to 0x26; any other byte gives the empty
     * string. Callers pass byte 1 of the descriptor array, so the name reflects the bytes
     * themselves rather than the type chosen in whichDesc.
     */
    private static String getAudioClassSpecific_DescriptorTypes(byte DescriptorTypes) {
        String Desc_Type_CS = "";
        switch (DescriptorTypes) {
            case (byte) 0x20:   //CS_UNDEFINED
                Desc_Type_CS = "CS_UNDEFINED ";
                break;
            case (byte) 0x21:    //CS_DEVICE
                Desc_Type_CS = "CS_DEVICE ";
                break;
            case (byte) 0x22:    //CS_CONFIGURATION
                Desc_Type_CS = "CS_CONFIGURATION  ";
                break;
            case (byte) 0x23:    //CS_STRING
                Desc_Type_CS = "CS_STRING  ";
                break;
            case (byte) 0x24:    //CS_INTERFACE
                Desc_Type_CS = "CS_INTERFACE  ";
                break;
            case (byte) 0x25:    //CS_ENDPOINT
                Desc_Type_CS = "CS_ENDPOINT ";
                break;
            case (byte) 0x26:    //CS_CLUSTER
                Desc_Type_CS = "CS_CLUSTER  ";
                break;
        }
        return Desc_Type_CS;
    }

    /**
     * Maps a 16-bit terminal type word, already rebuilt from its little-endian bytes, to a name.
     * The 0x01xx words are USB terminals, 0x02xx inputs such as 0x0201 Microphone, and 0x03xx
     * outputs such as 0x0301 Speaker. Any unlisted value, including words from other ranges, gives
     * the empty string.
     */
    private static String getTerminalType(int TerminalType) {
        String str = "";
        switch (TerminalType) {
            case 0x0100:   // (0x0100)
                str = "USB Undefined   ";
                break;
            case 0x0101:    // (0x0101)
                str = "USB streaming  ";
                break;
            case 0x01ff:    // (0x01ff)
                str = "USB vendor specific    ";
                break;
            case 0x0200:    // (0x0200)
                str = "Input Undefined ";
                break;
            case 0x0201:    // (0x0201)
                str = "Microphone    ";
                break;
            case 0x0202:    // (0x0202)
                str = "Desktop microphone   ";
                break;
            case 0x0203:    // (0x0203)
                str = "personal microphone   ";
                break;
            case 0x0204:    // (0x0204)
                str = "Omni-directional microphone    ";
                break;
            case 0x0205:    // (0x0205)
                str = "microphone array    ";
                break;
            case 0x0206:    // (0x0206)
                str = "Processing microphone array    ";
                break;
            case 0x0300:    // (0x0300)
                str = "Output  Undefined    ";
                break;
            case 0x0301:     // (0x0301)
                str = "Speaker    ";
                break;
            case 0x0302:     // (0x0302)
                str = "Headphone    ";
                break;
            case 0x0303:     // (0x0303)
                str = "Head Mounted Display Audio    ";
                break;
            case 0x0304:     // (0x0304)
                str = "Desktop speaker    ";
                break;
            case 0x0305:     // (0x0305)
                str = "Room speaker    ";
                break;
            case 0x0306:     // (0x0306)
                str = "Communication speaker   ";
                break;
            case 0x0307:     // (0x0307)
                str = "Low frequency effects speaker    ";
                break;
        }
        return str;
    }

}
