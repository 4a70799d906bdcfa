package com.brilemex.child.model;

/**
 * 选择器（PickerView）左栏的固定数据。
 */
public class ConstantModel {

    /** 孩子所在年级 */
    public static final String[] CHILD_GRADE = {"托班", "小班", "中班", "大班", "学前班"};

    /** 学校老师的学段，右栏为该学段的科目 */
    public static final String[] TEACHER_SCHOOL_RANK = {"幼儿园", "小学", "初中", "高中"};

    /** 培训老师的类别，右栏为该类别的科目 */
    public static final String[] TEACHER_TRAIN_RANK = {"艺术", "体育", "语言", "思维"};

    /** 省、自治区、直辖市和特别行政区，右栏为该省的城市 */
    public static final String[] PROVINCE = {"北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林",
            "黑龙江", "上海", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东",
            "广西", "海南", "重庆", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆",
            "台湾", "香港", "澳门"};
}
