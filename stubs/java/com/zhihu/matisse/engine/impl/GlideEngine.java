// Stand-in for the Matisse image picker (com.zhihu.matisse), which no registry serves: the system
// picker shows the images itself, so no engine is needed.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
