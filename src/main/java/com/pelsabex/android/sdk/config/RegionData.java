/*
 * Holds five static lookup tables that the JVM fills once, in the static block, when the class is
 * first initialized: server IP text to two-letter province code, Chinese province name to code,
 * code back to name, a three-digit code to province code, and a zero-padded dialing code to city
 * name. The province code links them: every code stored as a value in ipRegions, provinceCodes or
 * areaCodeRegions has a name in provinceNames, so a second get() turns it into display text. There
 * are no methods; callers read the public maps directly with get(), which returns null for an
 * absent key. The maps are raw HashMaps, so values come back as Object and must be cast to String.
 */
package com.pelsabex.android.sdk.config;

import java.util.HashMap;

/**
 * Every member but the empty constructor is static, so the tables are shared by all callers and
 * are read through the class name; the final modifier only stops subclassing and does not make the
 * maps read-only.
 */
public final class RegionData {
	// server IP -> province code
	public static HashMap ipRegions;
	// province name -> province code
	public static HashMap provinceCodes = new HashMap();
	// province code -> province name
	public static HashMap provinceNames = new HashMap();
	// area code -> province code
	public static HashMap areaCodeRegions = new HashMap();
	// telephone area code -> city name
	public static HashMap cityNames = new HashMap();

	static {
		// ipRegions is the only map created here rather than at its declaration; static field
		// initializers and this block run in textual order, so the other four maps already exist
		// when their puts below run.
		ipRegions = new HashMap();
		// Lookups match the address text exactly, so a string with spaces or with leading zeros in
		// an octet misses and get() returns null. Several provinces have two servers, so values
		// repeat: gd, sc and cq each appear twice, and reversing this map is not one-to-one.
		ipRegions.put("101.95.34.49", "sh");
		ipRegions.put("115.239.138.18", "zj");
		ipRegions.put("125.88.60.102", "gd");
		ipRegions.put("59.37.55.135", "gd");
		ipRegions.put("202.102.13.122", "js");
		ipRegions.put("202.109.205.231", "fj");
		ipRegions.put("218.30.12.156", "sc");
		ipRegions.put("222.180.124.151", "cq");
		ipRegions.put("222.180.139.153", "cq");
		ipRegions.put("61.139.61.217", "sc");
		ipRegions.put("61.183.0.130", "hb");
		ipRegions.put("61.186.95.108", "ha");
		ipRegions.put("61.132.146.13", "ah");
		ipRegions.put("61.180.1.4", "jx");
		ipRegions.put("219.149.150.12", "sx");
		ipRegions.put("202.100.64.39", "gs");
		ipRegions.put("202.103.194.221","gx");
		ipRegions.put("219.150.59.241", "tj");
		ipRegions.put("61.166.150.114", "yn");

		// A name for the whole country, not a province, also resolves here, to the same code as
		// 上海. Going back through provinceNames therefore gives 上海:
		// provinceNames.get(provinceCodes.get("全国")) returns "上海", never "全国".
		provinceCodes.put("全国", "sh");//上海

		provinceCodes.put("新疆", "xj");//新疆
		provinceCodes.put("宁夏", "nx");//宁夏
		provinceCodes.put("青海", "qh");//青海
		provinceCodes.put("甘肃", "gs");//甘肃
		provinceCodes.put("陕西", "sn");//陕西
		provinceCodes.put("西藏", "xz");//西藏
		provinceCodes.put("云南", "yn");//云南
		provinceCodes.put("贵州", "gz");//贵州
		provinceCodes.put("重庆", "cq");//重庆
		provinceCodes.put("四川", "sc");//四川
		provinceCodes.put("广西", "gx");//广西
		provinceCodes.put("海南", "hi");//海南
		provinceCodes.put("广东", "gd");//广东
		provinceCodes.put("江西", "jx");//江西
		provinceCodes.put("福建", "fj");//福建
		provinceCodes.put("安徽", "ah");//安徽
		provinceCodes.put("山东", "sd");//山东
		provinceCodes.put("江苏", "js");//江苏
		provinceCodes.put("河南", "ha");//河南
		provinceCodes.put("湖南", "hn");//湖南
		provinceCodes.put("湖北", "hb");//湖北
		provinceCodes.put("吉林", "jl");//吉林
		provinceCodes.put("辽宁", "ln");//辽宁
		provinceCodes.put("山西", "sx");//山西
		provinceCodes.put("河北", "he");//河北
		provinceCodes.put("天津", "tj");//天津
		provinceCodes.put("北京", "bj");//北京
		provinceCodes.put("上海", "sh");//上海
		provinceCodes.put("浙江", "zj");//浙江
		provinceCodes.put("黑龙江", "hl");//黑龙江
		provinceCodes.put("内蒙古", "nm");//内蒙古

		// The exact inverse of the 31 province entries in provinceCodes, so name to code to name
		// round-trips for each of them; it has no entry for 全国 because that name shares the code
		// sh with 上海.
		provinceNames.put("xj", "新疆");//新疆
		provinceNames.put("nx", "宁夏");//宁夏
		provinceNames.put("qh", "青海");//青海
		provinceNames.put("gs", "甘肃");//甘肃
		provinceNames.put("sn", "陕西");//陕西
		provinceNames.put("xz", "西藏");//西藏
		provinceNames.put("yn", "云南");//云南
		provinceNames.put("gz", "贵州");//贵州
		provinceNames.put("cq", "重庆");//重庆
		provinceNames.put("sc", "四川");//四川
		provinceNames.put("gx", "广西");//广西
		provinceNames.put("hi", "海南");//海南
		provinceNames.put("gd", "广东");//广东
		provinceNames.put("jx", "江西");//江西
		provinceNames.put("fj", "福建");//福建
		provinceNames.put("ah", "安徽");//安徽
		provinceNames.put("sd", "山东");//山东
		provinceNames.put("js", "江苏");//江苏
		provinceNames.put("ha", "河南");//河南
		provinceNames.put("hn", "湖南");//湖南
		provinceNames.put("hb", "湖北");//湖北
		provinceNames.put("jl", "吉林");//吉林
		provinceNames.put("ln", "辽宁");//辽宁
		provinceNames.put("sx", "山西");//山西
		provinceNames.put("he", "河北");//河北
		provinceNames.put("tj", "天津");//天津
		provinceNames.put("bj", "北京");//北京
		provinceNames.put("sh", "上海");//上海
		provinceNames.put("zj", "浙江");//浙江
		provinceNames.put("hl", "黑龙江");//黑龙江
		provinceNames.put("nm", "内蒙古");//内蒙古

		// Keys are three-digit strings and must match exactly, so "0100" or an Integer 100 finds
		// nothing. Each of the 31 province codes has at least one key here, and ln has two, so the
		// map holds 32 entries.
		areaCodeRegions.put("100", "bj");//北京
		areaCodeRegions.put("220", "tj");//天津
		areaCodeRegions.put("311", "he");//河北
		areaCodeRegions.put("351", "sx");//山西
		areaCodeRegions.put("471", "nm");//内蒙古
		areaCodeRegions.put("240", "ln");//辽宁
		areaCodeRegions.put("431", "jl");//吉林
		areaCodeRegions.put("451", "hl");//黑龙江
		areaCodeRegions.put("210", "sh");//上海
		areaCodeRegions.put("250", "js");//江苏
		areaCodeRegions.put("571", "zj");//浙江
		areaCodeRegions.put("551", "ah");//安徽
		areaCodeRegions.put("591", "fj");//福建
		areaCodeRegions.put("791", "jx");//江西
		areaCodeRegions.put("531", "sd");//山东
		areaCodeRegions.put("371", "ha");//河南
		areaCodeRegions.put("270", "hb");//湖北
		areaCodeRegions.put("731", "hn");//湖南
		areaCodeRegions.put("200", "gd");//广东
		areaCodeRegions.put("898", "hi");//海南
		areaCodeRegions.put("771", "gx");//广西
		areaCodeRegions.put("230", "cq");//重庆
		areaCodeRegions.put("280", "sc");//四川
		areaCodeRegions.put("851", "gz");//贵州
		areaCodeRegions.put("871", "yn");//云南
		areaCodeRegions.put("290", "sn");//陕西
		areaCodeRegions.put("931", "gs");//甘肃
		areaCodeRegions.put("971", "qh");//青海
		areaCodeRegions.put("951", "nx");//宁夏
		areaCodeRegions.put("991", "xj");//新疆
		areaCodeRegions.put("891", "xz");//西藏
		// A second key for ln; both this and "240" return "ln", and provinceNames then gives 辽宁
		// for either.
		areaCodeRegions.put("460", "ln");//辽宁

		// Keys are the dialing area code left-padded with zeros to four characters. For example,
		// 10 becomes "0010", 21 becomes "0021" and 311 becomes "0311". A caller must pad the same
		// way before get(), or lookups for two-digit codes miss.
		cityNames.put("0010", "北京");
		cityNames.put("0021", "上海");
		cityNames.put("0022", "天津");
		cityNames.put("0023", "重庆");
	    // From here the keys are grouped by province, but HashMap keeps no insertion order, so
	    // iterating cityNames yields them in hash order; only the order of puts that share a key
	    // changes the result.
	    cityNames.put("0310", "邯郸");
	    cityNames.put("0311", "石家庄");
	    cityNames.put("0312", "保定");
	    cityNames.put("0313", "张家口");
	    cityNames.put("0314", "承德");
	    cityNames.put("0315", "唐山");
	    cityNames.put("0316", "廊坊");
	    cityNames.put("0317", "沧州");
	    cityNames.put("0318", "衡水");
	    cityNames.put("0319", "邢台");
	    cityNames.put("0335", "秦皇岛");
	    cityNames.put("0349", "朔州");
	    cityNames.put("0350", "忻州");
	    cityNames.put("0351", "太原");
	    cityNames.put("0352", "大同");
	    cityNames.put("0353", "阳泉");
	    cityNames.put("0354", "太谷");
	    cityNames.put("0355", "长治");
	    cityNames.put("0356", "晋城");
	    cityNames.put("0357", "临汾");
	    cityNames.put("0358", "吕梁");
	    cityNames.put("0359", "运城");
	    cityNames.put("0370", "商丘");
	    cityNames.put("0371", "郑州");
	    cityNames.put("0372", "安阳");
	    cityNames.put("0373", "新乡");
	    cityNames.put("0374", "许昌");
	    cityNames.put("0375", "平顶山");
	    cityNames.put("0376", "信阳");
	    cityNames.put("0377", "南阳");
	    cityNames.put("0378", "开封");
	    cityNames.put("0379", "洛阳");
	    cityNames.put("0391", "焦作");
	    cityNames.put("0392", "鹤壁");
	    cityNames.put("0393", "濮阳");
	    cityNames.put("0394", "周口");
	    cityNames.put("0395", "漯河");
	    cityNames.put("0396", "驻马店");
	    // Second put for "0376": it replaces 信阳 from the Henan group above, so get("0376") returns
	    // 潢川. Moving this line above the first one would flip the result.
	    cityNames.put("0376", "潢川");
	    cityNames.put("0398", "三门峡");
	    cityNames.put("0024", "沈阳");
	    cityNames.put("0411", "大连");
	    cityNames.put("0412", "鞍山");
	    cityNames.put("0414", "本溪");
	    cityNames.put("0415", "丹东");
	    cityNames.put("0416", "锦州");
	    cityNames.put("0417", "营口");
	    cityNames.put("0418", "阜新");
	    cityNames.put("0419", "辽阳");
	    cityNames.put("0421", "朝阳");
	    cityNames.put("0427", "盘锦");
	    cityNames.put("0429", "葫芦岛");
	    cityNames.put("0431", "长春");
	    cityNames.put("0432", "吉林");
	    cityNames.put("0433", "延边");
	    cityNames.put("0434", "四平");
	    cityNames.put("0435", "通化");
	    cityNames.put("0436", "白城");
	    cityNames.put("0437", "辽源");
	    cityNames.put("0438", "松原");
	    cityNames.put("0439", "白山");
	    // "0433" was already put as 延边; this later put wins, so the lookup yields 珲春.
	    cityNames.put("0433", "珲春");
	    // Likewise replaces 通化 under "0435", giving 梅河口.
	    cityNames.put("0435", "梅河口");
	    cityNames.put("0451", "哈尔滨");
	    cityNames.put("0452", "齐齐哈尔");
	    cityNames.put("0453", "牡丹江");
	    cityNames.put("0454", "佳木斯");
	    cityNames.put("0455", "绥化");
	    cityNames.put("0456", "黑河");
	    cityNames.put("0457", "大兴安岭");
	    cityNames.put("0459", "大庆");
	    cityNames.put("0464", "七台河");
	    cityNames.put("0467", "鸡西");
	    cityNames.put("0458", "伊春");
	    cityNames.put("0468", "鹤岗");
	    cityNames.put("0469", "双鸭山");
	    cityNames.put("0470", "呼伦贝尔");
	    cityNames.put("0471", "呼和浩特");
	    cityNames.put("0472", "包头");
	    cityNames.put("0473", "乌海");
	    cityNames.put("0474", "乌兰察布盟");
	    cityNames.put("0475", "通辽");
	    cityNames.put("0476", "赤峰");
	    cityNames.put("0477", "鄂尔多斯");
	    cityNames.put("0478", "巴彦淖尔盟");
	    cityNames.put("0479", "锡林郭勒盟");
	    cityNames.put("0482", "兴安盟");
	    cityNames.put("0483", "阿拉善盟");
	    cityNames.put("0025", "南京");
	    cityNames.put("0510", "无锡");
	    cityNames.put("0511", "镇江");
	    cityNames.put("0512", "苏州");
	    cityNames.put("0513", "南通");
	    cityNames.put("0514", "扬州");
	    cityNames.put("0515", "盐城");
	    cityNames.put("0516", "徐州");
	    cityNames.put("0517", "淮安");
	    cityNames.put("0518", "连云港");
	    cityNames.put("0519", "常州");
	    cityNames.put("0523", "泰州");
	    cityNames.put("0527", "宿迁");
	    cityNames.put("0530", "菏泽");
	    cityNames.put("0531", "济南");
	    cityNames.put("0532", "青岛");
	    cityNames.put("0533", "淄博");
	    cityNames.put("0534", "德州");
	    cityNames.put("0535", "烟台");
	    cityNames.put("0536", "潍坊");
	    cityNames.put("0537", "济宁");
	    cityNames.put("0538", "泰安");
	    cityNames.put("0539", "临沂");
	    cityNames.put("0543", "滨州");
	    cityNames.put("0546", "东营");
	    cityNames.put("0631", "威海");
	    cityNames.put("0632", "枣庄");
	    cityNames.put("0633", "日照");
	    cityNames.put("0634", "莱芜");
	    cityNames.put("0635", "聊城");
	    cityNames.put("0550", "滁州");
	    cityNames.put("0551", "合肥");
	    cityNames.put("0552", "蚌埠");
	    cityNames.put("0553", "芜湖");
	    cityNames.put("0554", "淮南");
	    cityNames.put("0555", "马鞍山");
	    cityNames.put("0556", "安庆");
	    cityNames.put("0557", "宿州");
	    cityNames.put("0558", "亳州");
	    // Same key as the line before; 阜阳 overwrites 亳州 and is what get("0558") returns.
	    cityNames.put("0558", "阜阳");
	    cityNames.put("0559", "黄山");
	    cityNames.put("0561", "淮北");
	    cityNames.put("0562", "铜陵");
	    cityNames.put("0563", "宣城");
	    cityNames.put("0564", "六安");
	    cityNames.put("0565", "巢湖");
	    cityNames.put("0566", "池州");
	    cityNames.put("0570", "衢州");
	    cityNames.put("0571", "杭州");
	    cityNames.put("0572", "湖州");
	    cityNames.put("0573", "嘉兴");
	    cityNames.put("0574", "宁波");
	    cityNames.put("0575", "绍兴");
	    cityNames.put("0576", "台州");
	    cityNames.put("0577", "温州");
	    cityNames.put("0578", "丽水");
	    cityNames.put("0579", "金华");
	    cityNames.put("0580", "舟山");
	    cityNames.put("0591", "福州");
	    cityNames.put("0592", "厦门");
	    cityNames.put("0593", "宁德");
	    cityNames.put("0594", "莆田");
	    cityNames.put("0595", "泉州");
	    cityNames.put("0596", "漳州");
	    cityNames.put("0597", "龙岩");
	    cityNames.put("0598", "三明");
	    cityNames.put("0599", "南平");
	    cityNames.put("0027", "武汉");
	    cityNames.put("0710", "襄樊");
	    cityNames.put("0711", "鄂州");
	    cityNames.put("0712", "孝感");
	    cityNames.put("0713", "黄冈");
	    cityNames.put("0714", "黄石");
	    cityNames.put("0715", "咸宁");
	    cityNames.put("0716", "荆州");
	    cityNames.put("0717", "宜昌");
	    cityNames.put("0718", "恩施");
	    cityNames.put("0719", "神农架林区");
	    // Overwrites 神农架林区 put just above, so "0719" gives 十堰.
	    cityNames.put("0719", "十堰");
	    cityNames.put("0722", "随州");
	    cityNames.put("0724", "荆门");
	    // Three puts share "0728"; each replaces the one before, so only 仙桃 from the third remains
	    // and the map holds a single entry for this key.
	    cityNames.put("0728", "潜江");
	    cityNames.put("0728", "天门");
	    cityNames.put("0728", "仙桃");
	    cityNames.put("0730", "岳阳");
	    // Three puts share "0731"; the capital "长沙" is put last, so it is the value returned.
	    cityNames.put("0731", "湘潭");
	    cityNames.put("0731", "株洲");
	    cityNames.put("0731", "长沙");
	    cityNames.put("0734", "衡阳");
	    cityNames.put("0735", "郴州");
	    cityNames.put("0736", "常德");
	    cityNames.put("0737", "益阳");
	    cityNames.put("0738", "娄底");
	    cityNames.put("0739", "邵阳");
	    cityNames.put("0743", "湘西土家族苗族自治州");
	    cityNames.put("0744", "张家界");
	    cityNames.put("0745", "怀化");
	    cityNames.put("0746", "永州");
	    cityNames.put("0020", "广州");
	    cityNames.put("0660", "汕尾");
	    cityNames.put("0754", "潮阳");
	    cityNames.put("0662", "阳江");
	    cityNames.put("0663", "揭阳");
	    cityNames.put("0668", "茂名");
	    cityNames.put("0750", "江门");
	    cityNames.put("0751", "韶关");
	    cityNames.put("0752", "惠州");
	    cityNames.put("0753", "梅州");
	    // "0754" was first put as 潮阳 a few lines up; this put replaces it, so get returns 汕头.
	    cityNames.put("0754", "汕头");
	    cityNames.put("0755", "深圳");
	    cityNames.put("0756", "珠海");
	    cityNames.put("0757", "佛山");
	    cityNames.put("0758", "肇庆");
	    cityNames.put("0759", "湛江");
	    cityNames.put("0760", "中山");
	    cityNames.put("0762", "河源");
	    cityNames.put("0763", "清远");
	    // Replaces 佛山 under "0757", so the lookup returns 顺德; as with every repeated key, the put
	    // that runs last decides the value.
	    cityNames.put("0757", "顺德");
	    cityNames.put("0766", "云浮");
	    cityNames.put("0768", "潮州");
	    cityNames.put("0769", "东莞");
	    cityNames.put("0770", "防城港");
	    cityNames.put("0771", "南宁");
	    cityNames.put("0772", "柳州");
	    cityNames.put("0773", "桂林");
	    cityNames.put("0774", "梧州");
	    cityNames.put("0775", "玉林");
	    cityNames.put("0776", "百色地区");
	    cityNames.put("0777", "钦州");
	    cityNames.put("0778", "河池地区");
	    cityNames.put("0779", "北海");
	    cityNames.put("0701", "鹰潭");
	    cityNames.put("0790", "新余");
	    cityNames.put("0791", "南昌");
	    cityNames.put("0792", "九江");
	    cityNames.put("0793", "上饶");
	    cityNames.put("0794", "抚州");
	    cityNames.put("0795", "宜春");
	    cityNames.put("0796", "吉安");
	    cityNames.put("0797", "赣州");
	    cityNames.put("0798", "景德镇");
	    cityNames.put("0799", "萍乡");
	    cityNames.put("0028", "成都");
	    cityNames.put("0812", "攀枝花");
	    cityNames.put("0813", "自贡");
	    cityNames.put("0816", "绵阳");
	    cityNames.put("0817", "南充");
	    cityNames.put("0818", "达州");
	    cityNames.put("0825", "遂宁");
	    cityNames.put("0826", "广安");
	    cityNames.put("0827", "巴中");
	    cityNames.put("0830", "泸州");
	    cityNames.put("0831", "宜宾");
	    cityNames.put("0832", "内江");
	    // Overwrites 内江 from the line above, so "0832" yields 资阳.
	    cityNames.put("0832", "资阳");
	    cityNames.put("0833", "眉山");
	    cityNames.put("0834", "凉山彝族自治州");
	    cityNames.put("0835", "雅安");
	    cityNames.put("0836", "甘孜藏族自治州");
	    cityNames.put("0837", "阿坝藏族羌族自治州");
	    cityNames.put("0838", "德阳");
	    cityNames.put("0839", "广元");
	    cityNames.put("0851", "贵阳");
	    cityNames.put("0852", "遵义");
	    cityNames.put("0853", "安顺");

	    cityNames.put("0854", "黔南布依族苗族自治州");
	    cityNames.put("0855", "黔东南苗族侗族自治州");
	    cityNames.put("0856", "铜仁地区");
	    cityNames.put("0857", "毕节地区");
	    cityNames.put("0858", "六盘水");
	    cityNames.put("0859", "黔西南布依族苗族自治州");
	    cityNames.put("0691", "西双版纳傣族自治州");
	    cityNames.put("0692", "德宏傣族景颇族自治州");

	    cityNames.put("0870", "昭通");
	    cityNames.put("0871", "昆明");
	    cityNames.put("0872", "大理白族自治州");
	    cityNames.put("0873", "红河哈尼族彝族自治州");
	    cityNames.put("0874", "曲靖");
	    cityNames.put("0875", "保山");
	    cityNames.put("0876", "文山壮族苗族自治州");
	    cityNames.put("0877", "玉溪");
	    cityNames.put("0878", "楚雄彝族自治州");
	    cityNames.put("0879", "思茅地区");
	    cityNames.put("0883", "临沧地区");
	    cityNames.put("0886", "怒江傈僳族自治州");
	    cityNames.put("0887", "迪庆藏族自治州");

	    cityNames.put("0888", "丽江地区");
	    cityNames.put("0891", "拉萨");
	    cityNames.put("0892", "日喀则地区");
	    cityNames.put("0893", "山南地区");
	    cityNames.put("0894", "林芝地区");
	    cityNames.put("0895", "昌都地区");
	    cityNames.put("0896", "那曲地区");
	    cityNames.put("0897", "阿里地区");
	    cityNames.put("0898", "海口");
	    cityNames.put("0029", "西安");
	    cityNames.put("0911", "延安");
	    cityNames.put("0912", "榆林");
	    cityNames.put("0913", "渭南");
	    cityNames.put("0914", "商洛");
	    cityNames.put("0915", "安康");
	    cityNames.put("0916", "汉中");
	    cityNames.put("0917", "宝鸡");
	    cityNames.put("0919", "铜川");
	    cityNames.put("0930", "宁夏回族自治州");
	    cityNames.put("0931", "兰州");
	    cityNames.put("0932", "定西地区");
	    cityNames.put("0933", "平凉地区");
	    cityNames.put("0934", "庆阳地区");
	    cityNames.put("0935", "武威");
	    // Overwrites 武威, so "0935" yields 金昌. Because of these repeated keys the map ends up with
	    // fewer entries than there are put calls.
	    cityNames.put("0935", "金昌");
	    cityNames.put("0936", "张掖地区");
	    cityNames.put("0937", "酒泉地区");
	    cityNames.put("0938", "天水");
	    cityNames.put("0939", "陇南地区");
	    cityNames.put("0941", "甘南藏族自治州");
	    cityNames.put("0943", "白银");
	    cityNames.put("0951", "银川");
	    cityNames.put("0952", "石嘴山");
	    cityNames.put("0953", "吴忠");
	    cityNames.put("0954", "固原");
	    cityNames.put("0955", "中卫市");
	    cityNames.put("0970", "海北藏族自治州");
	    cityNames.put("0971", "西宁");
	    cityNames.put("0972", "海东地区");
	    cityNames.put("0973", "黄南藏族自治州");
	    cityNames.put("0974", "海南藏族自治州");
	    cityNames.put("0975", "果洛藏族自治州");
	    cityNames.put("0976", "玉树藏族自治州");
	    cityNames.put("0977", "海西蒙古族藏族自治州");
	    cityNames.put("0979", "格尔木");
	    cityNames.put("0901", "塔城地区");
	    cityNames.put("0902", "哈密地区");
	    cityNames.put("0903", "和田地区");
	    cityNames.put("0906", "阿勒泰地区");
	    cityNames.put("0908", "克孜勒苏柯尔克孜自治州");
	    cityNames.put("0909", "博尔塔拉蒙古自治州");
	    cityNames.put("0990", "克拉玛依");
	    cityNames.put("0991", "乌鲁木齐");
	    cityNames.put("0992", "奎屯");
	    cityNames.put("0993", "石河子");
	    cityNames.put("0994", "昌吉回族自治州");
	    cityNames.put("0995", "吐鲁番地区");
	    cityNames.put("0996", "巴音郭楞蒙古自治州库尔勒市");
	    cityNames.put("0997", "阿克苏地区");
	    cityNames.put("0998", "喀什地区");
	    cityNames.put("0999", "伊犁哈萨克自治州");
	}

	/**
	 * Builds an instance that carries no state; the tables are static and filled at class
	 * initialization, so constructing one is not needed to read them.
	 */
	public RegionData() {
	}
}
