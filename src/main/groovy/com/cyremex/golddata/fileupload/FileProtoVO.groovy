/*
 * Where uploaded files go: the local ckeditor file manager or an FTP server behind the upload
 * endpoints.
 */
package com.cyremex.golddata.fileupload

enum FileProtoVO {
    LOCAL, FTP
}
