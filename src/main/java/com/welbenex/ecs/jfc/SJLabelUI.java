package com.welbenex.ecs.jfc;

import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI that SJLabel keeps whatever the look and feel.
 */
class SJLabelUI extends BasicLabelUI
{
}
