package com.ixnerio.views.wheelcity;

/**
 * Region table for the address picker: a small subset of provinces, their cities and the
 * districts/counties of each city. CITIES[p] belongs to PROVINCES[p], and COUNTIES[p][c] to
 * CITIES[p][c].
 */
public class AddressData {
	public static final String[] PROVINCES = { "广东省", "浙江省", "江苏省", "四川省", "湖北省", "山东省" };

	public static final String[][] CITIES = {
			{ "广州市", "深圳市", "珠海市" },
			{ "杭州市", "宁波市", "温州市" },
			{ "南京市", "苏州市", "无锡市" },
			{ "成都市", "绵阳市", "乐山市" },
			{ "武汉市", "宜昌市", "襄阳市" },
			{ "济南市", "青岛市", "烟台市" } };

	public static final String[][][] COUNTIES = {
			{ { "越秀区", "天河区", "海珠区", "白云区" },
				{ "福田区", "罗湖区", "南山区", "宝安区" },
				{ "香洲区", "斗门区", "金湾区" } },
			{ { "上城区", "拱墅区", "西湖区", "滨江区" },
				{ "海曙区", "江北区", "鄞州区" },
				{ "鹿城区", "龙湾区", "瓯海区" } },
			{ { "玄武区", "秦淮区", "鼓楼区", "建邺区" },
				{ "姑苏区", "虎丘区", "吴中区", "相城区" },
				{ "梁溪区", "锡山区", "惠山区" } },
			{ { "锦江区", "青羊区", "金牛区", "武侯区" },
				{ "涪城区", "游仙区", "安州区" },
				{ "市中区", "沙湾区", "五通桥区" } },
			{ { "江岸区", "江汉区", "武昌区", "洪山区" },
				{ "西陵区", "伍家岗区", "点军区" },
				{ "襄城区", "樊城区", "襄州区" } },
			{ { "历下区", "市中区", "槐荫区", "天桥区" },
				{ "市南区", "市北区", "黄岛区", "崂山区" },
				{ "芝罘区", "福山区", "莱山区" } } };
}
