/*
 * Holds the file protocol that the editor and upload tags use, from the goldsite.fileProto setting.
 */
package com.cyremex.golddata

import com.cyremex.golddata.fileupload.FileProtoVO
import org.springframework.beans.factory.annotation.Value

class ImageHolder {
    @Value('${goldsite.fileProto:LOCAL}')
    FileProtoVO protoVO
}
