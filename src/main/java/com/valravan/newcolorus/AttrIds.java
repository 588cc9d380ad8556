package com.valravan.newcolorus;

/**
 * Attribute id arrays for the custom widgets, read by index with obtainStyledAttributes.
 * Each array lists the attr ids in the order its readers index them; the attributes are declared
 * in that order in res/values/attrs.xml, so every array is ascending, as obtainStyledAttributes
 * needs.
 */
public final class AttrIds {
    /**
     * Holder of constants only; it is never instantiated.
     */
    private AttrIds() {
    }

    /**
     * Index i of an array is the styleable index its reader passes to TypedArray. Adding or moving
     * an entry shifts every later index, so the index comment, every reader and the attrs.xml
     * order must change together. ResizeEditText and ResizeTextView use the same attr at index 0.
     */
    public static final class Styleable {
        private Styleable() {
        }

        /** 0 color, 1 direction */
        public static final int[] ArrowView = {
                R.attr.arrowColor, R.attr.arrowDirection
        };

        /** 0 color, 1 inset, 2 width, 3 sides */
        public static final int[] BasicStroke = {
                R.attr.strokeColor, R.attr.strokeInset, R.attr.strokeWidth, R.attr.strokeSides
        };

        /** 0 inner color, 1 stroke width, 2 outer color */
        public static final int[] CircleStrokeView = {
                R.attr.circleInnerColor, R.attr.circleStrokeWidth, R.attr.circleOuterColor
        };

        /** 0 height, 1 width */
        public static final int[] DividerView = {
                R.attr.dividerViewHeight, R.attr.dividerViewWidth
        };

        /** 0 color, 1 gap, 2 size, 3 offset, 4 direction */
        public static final int[] DotLineView = {
                R.attr.dotColor, R.attr.dotGap, R.attr.dotSize, R.attr.dotOffset, R.attr.dotDirection
        };

        /** 0 type, 1 end color, 2 corner color, 3 corner radius, 4 start color */
        public static final int[] GradientView = {
                R.attr.gradientType, R.attr.gradientEndColor, R.attr.gradientCornerColor,
                R.attr.gradientCornerRadius, R.attr.gradientStartColor
        };

        /** 0 height, 1 drawable, 2 width */
        public static final int[] IconView = {
                R.attr.iconHeight, R.attr.iconSrc, R.attr.iconWidth
        };

        /**
         * 0 center crop, 1 height, 2 round corners color, 3 round corners radius, 4 src,
         * 5 no animation, 6 disk cache, 7 animate, 8 width
         */
        public static final int[] LoadImageView = {
                R.attr.loadCenterCrop, R.attr.loadHeight, R.attr.loadCornerColor, R.attr.loadCornerRadius,
                R.attr.loadSrc, R.attr.loadNoAnimation, R.attr.loadDiskCache, R.attr.loadAnimate,
                R.attr.loadWidth
        };

        /** 0 background, 1 title text, 2 title image */
        public static final int[] MainActionView = {
                R.attr.actionBg, R.attr.actionTitle, R.attr.actionTitleImage
        };

        /** 0 outline color, 1 outline width */
        public static final int[] OutlineTextView = {
                R.attr.outlineColor, R.attr.outlineWidth
        };

        /** 0 text size */
        public static final int[] ResizeEditText = {
                R.attr.resizeTextSize
        };

        /** 0 text size */
        public static final int[] ResizeTextView = {
                R.attr.resizeTextSize
        };

        /**
         * 0 corner flags, 1 inside bottom, 2 fill color, 3 normal color, 4 pressed color,
         * 5 corner mask, 6 inside left, 7 radius, 8 inside right, 9 shadow color, 10 shadow width,
         * 11 stroke color, 12 stroke width, 13 inside top, 14 darken when pressed
         */
        public static final int[] RoundedCorner = {
                R.attr.cornerFlags, R.attr.cornerInsideBottom, R.attr.cornerFillColor,
                R.attr.cornerFillColorNormal, R.attr.cornerFillColorPressed, R.attr.cornerMask,
                R.attr.cornerInsideLeft, R.attr.cornerRadius, R.attr.cornerInsideRight,
                R.attr.cornerShadowColor, R.attr.cornerShadowWidth, R.attr.cornerStrokeColor,
                R.attr.cornerStrokeWidth, R.attr.cornerInsideTop, R.attr.cornerPressedDarken
        };

        /** 0 shadow size */
        public static final int[] Shadow = {
                R.attr.shadowSize
        };

        /** 0 color, 1 gap, 2 thickness */
        public static final int[] SideLineTextView = {
                R.attr.sideLineColor, R.attr.sideLineGap, R.attr.sideLineThickness
        };

        /**
         * 0 corner position, 1 bottom color, 2 bottom height, 3 corner color, 4 corner radius,
         * 5 border color, 6 border stroke
         */
        public static final int[] TrickMask = {
                R.attr.trickCornerPosition, R.attr.trickBottomColor, R.attr.trickBottomHeight,
                R.attr.trickCornerColor, R.attr.trickCornerRadius, R.attr.trickBorderColor,
                R.attr.trickBorderStroke
        };

        /** 0 line mask, 1 reverse */
        public static final int[] TwoLineView = {
                R.attr.twoLineMask, R.attr.twoLineReverse
        };
    }
}
