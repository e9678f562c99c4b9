package com.base.trackingdata;

public final class R
{
    public static final class id
    {

        public static final int left = com.obratix.android.R.id.left;
        public static final int none = com.obratix.android.R.id.none;
        public static final int right = com.obratix.android.R.id.right;

        public id()
        {
        }
    }

    public static final class drawable
    {

        public static final int tooltip_frame_dark = com.obratix.android.R.drawable.tooltip_frame_dark;
        public static final int tooltip_frame_light = com.obratix.android.R.drawable.tooltip_frame_light;

        public drawable()
        {
        }
    }

    public static final class color
    {

        public static final int switch_thumb_material_dark = com.obratix.android.R.color.switch_thumb_material_dark;
        public static final int switch_thumb_material_light = com.obratix.android.R.color.switch_thumb_material_light;

        public color()
        {
        }
    }

    public static final class layout
    {

        public static final int select_dialog_item_material = com.obratix.android.R.layout.select_dialog_item_material;
        public static final int select_dialog_multichoice_material = com.obratix.android.R.layout.select_dialog_multichoice_material;
        public static final int select_dialog_singlechoice_material = com.obratix.android.R.layout.select_dialog_singlechoice_material;
        public static final int support_simple_spinner_dropdown_item = com.obratix.android.R.layout.support_simple_spinner_dropdown_item;

        public layout()
        {
        }
    }


}
