/*
 * Defines the fixed set of payment face values as an enum, each constant carrying its integer
 * amount, which getValue returns.
 */
package com.brirovio.android.beauty.pay_platform.pricing;

/**
 * 支付金额类.
 */
public final class PayAmounts {
    /** 支付面值枚举. */
    public enum Denomination {
        /** 5. */
        FIVE(5),

        /** 10. */
        TEN(10),

        /** 15. */
        FIFTEEN(15),

        /** 20. */
        TWENTY(20),

        /** 30. */
        THIRTY(30);

        /**
         * 构造函数. 设置变量value的值
         * 
         * @param value
         */
        Denomination(final int value) {
            this.value = value;
        }

        /** 数值域. */
        private int value;

        /**
         * 返回变量value的值.
         * 
         * @return
         */
        public final int getValue() {
            // Returns the amount given to the constant's constructor; for example, TWENTY yields
            // 20.
            return this.value;
        }

    }

}
