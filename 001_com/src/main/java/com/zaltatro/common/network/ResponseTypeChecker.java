/*
 * Wraps response-body validators behind one type. ResponseChecker delegates check and getCheckType
 * to the ResponseCheckerImpl it was built with, and ready-made shared instances cover JSON, XML,
 * binary and text.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.network.protocol.checker.BinaryChecker;
import com.zaltatro.common.network.protocol.checker.JsonChecker;
import com.zaltatro.common.network.protocol.checker.ResponseCheckerImpl;
import com.zaltatro.common.network.protocol.checker.TextChecker;
import com.zaltatro.common.network.protocol.checker.XmlChecker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ResponseTypeChecker {

    public static class ResponseChecker {

        public static ResponseChecker jsonChecker = new ResponseChecker(new JsonChecker());

        public static ResponseChecker xmlChecker = new ResponseChecker(new XmlChecker());

        /**
         * Unlike the others, this is null rather than a wrapper, so it stands for having no
         * checker and cannot be called.
         */
        public static ResponseChecker emptyChecker = null;

        public static ResponseChecker binaryChecker = new ResponseChecker(new BinaryChecker());

        public static ResponseChecker textChecker = new ResponseChecker(new TextChecker());

        private ResponseCheckerImpl checker;

        public ResponseChecker(ResponseCheckerImpl checker) {
            this.checker = checker;
        }

        public boolean check(byte[] data) {
            return checker.check(data);
        }

        public int getCheckType() {
            return checker.getCheckType();
        }

    }

    /**
     * Source retention with no elements, so it does not survive compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CheckType {

    }
}
