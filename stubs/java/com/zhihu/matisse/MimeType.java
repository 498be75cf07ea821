// Stand-in for the Matisse image picker (com.zhihu.matisse), which no registry serves.
package com.zhihu.matisse;

public class MimeType {
    final String type;

    private MimeType(String type) {
        this.type = type;
    }

    public static MimeType ofImage() {
        return new MimeType("image/*");
    }
}
