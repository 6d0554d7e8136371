package com.rentarel.dialog

/**
 * 文件作用：实现选项弹窗B。
 */
typealias ChoicePopupB = ChoicePopupA
