// Part of the stub backend, the stand-in for the app's server (see StubServer): uploaded files.
package com.ixnerio.stub;

import static com.ixnerio.stub.StubServer.fail;
import static com.ixnerio.stub.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Generic image upload: kept files are served back under /files/. */
class FileApi {

	static void register(StubServer s) {
		s.route("/ajaxfileupload/batch", req -> {
			JSONArray list = new JSONArray();
			for (StubServer.FilePart f : req.files) {
				if (f.data.length > StubServer.MAX_UPLOAD)
					throw new StubServer.Halt(413, fail("图片太大无法上传~"));
			}
			for (StubServer.FilePart f : req.files) {
				if (!f.field.equals("file"))
					continue;
				JSONObject pic = new JSONObject();
				pic.put("saveName", s.keepFile(f));
				list.add(pic);
			}
			JSONObject o = list.isEmpty() ? fail("没有上传文件") : ok();
			o.put("list", list);
			return o;
		});
	}
}
