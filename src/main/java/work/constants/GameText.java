/*
 * Holds the game's fixed UI strings, keypad tables, colour schemes and screen coordinates as
 * public static fields, along with a few mutable flags, cursors and counters that every part of
 * the program reads and writes through this class. No methods run here: all the work happens in
 * the static initializer, which builds the arrays in textual order and fetches the system font.
 * Tables are read by index, so an entry's position is its identity, and inserting or removing one
 * shifts every later index. Most fields are non-final, so any code can replace or edit them, and
 * every reader sees the change.
 */
package work.constants;

import javax.microedition.lcdui.Font;

/** Static UI text, key tables, colour schemes and layout positions. */
public final class GameText {

    /**
     * Read by position only: some texts appear twice, such as "道具", "临时背包" and "契约效果：", so a
     * search by text finds the first copy and misses the later index. The last six entries are
     * colour names, one for each row of colorSchemes. labels, commands, menuTexts and words hold
     * this same array object, so writing an element here changes what all four see.
     */
    public static String[] actionLabels = {
            "操作", "返回", "查看", "使用", "移动", "丢弃", "确定", "存放", "提取",
            "购买", "出售", "鉴定", "私聊", "断交", "黑名", "打孔", "制造", "镶嵌",
            "添加", "卸下", "交易", "复制", "组队", "加友", "屏蔽", "解除", "学习",
            "升级", "退出", "设置快捷键", "攻击", "技能", "法宝", "道具", "召唤",
            "捕捉", "防御", "自动", "逃跑", "门派", "特殊", "删除", "购买物品",
            "查看物品", "查看对方", "添加好友", "推荐", "道具", "材料", "宠物",
            "仙晶商店", "状态开关", "任命", "开除", "接收", "拒收", "种族", "联系卖家",
            "聊天交流", "辅助", "徒孙", "叛师", "满", "临时背包", "禅让", "遗忘",
            "下架", "宠物契约", "契约等级：", "契约效果：", "背包空间不足", "契约名称：",
            "契约说明：", "契约宠物：", "契约效果：", "开", "关", "显示全部任务",
            "自动寻路", "自动导航", "任务", "地图", "聊天", "信件", "搜索", "好友",
            "画质", "选择对象", "上", "下", "左", "右", "普通攻击", "法术", "捕捉宝宝",
            "设置", "最高", "PK", "无效果", "未开启", "临时背包", "签订契约", "契约说明",
            "信息", "继续购买", "人物技能", "背包", "属性", "改名", "放生", "生活", "套装",
            "交还", "收信", "演武场", "社交关系", "加队伍", "特技", "比武切磋", "天问指南",
            "武道会", "物品装备", "成员列表", "角色走路方向", "斜方向走", "直方向走",
            "海蓝", "亮金", "青灰", "沙黄", "墨绿", "艳红", "账号充值", "游客注册"
    };

    /**
     * Also index-addressed. "物品信息", "每日活动", "快捷功能设置" and "领取贡献" each occur twice, so only the
     * index is a stable key. The runs of spaces inside entries such as "私        聊" belong to the
     * string and count in any measured width. menuLabels and phrases share this array.
     */
    public static String[] moduleLabels = {
            "商店", "物品信息", "仓库", "登陆", "背包", "任务NPC", "材料合成", "人物属性",
            "鉴定大师", "好友列表", "鉴定成功", "装备打孔", "生活类技", "鉴定书列表",
            "周围玩家", "装备分解", "装备镶嵌", "查询玩家", "NPC列表", "鉴定技能",
            "赠送礼物", "玩家详情", "加为好友", "加入黑名", "物品交易", "宠物交易",
            "道具使用", "世界频道", "私聊频道", "公聊频道", "帮派频道", "队伍频道",
            "好友频道", "频道设置", "4 选择表情", "2 字体颜色", "1 最新消息",
            "3 最近联系", "人物状态", "离线挂机结算", "队伍成员", "申请列表",
            "队伍列表", "当前地图", "配方学习", "配方列表", "配方查看", "配方制造",
            "技能学习", "技能说明", "寄售商人", "物品信息", "宠物列表", "宠物属性",
            "每日活动", "灵兽饲养员", "黑名单", "创建队伍", "自动加入", "加入队伍",
            "拒绝组队", "踢出队伍", "升为队长", "离开队伍", "查看资料", "私        聊",
            "交        易", "给        予", "邀请", "每日活动", "经验球信息",
            "宠物装备", "人物套装", "套装效果", "活动细则", "快捷功能设置", "可选择功能",
            "人物洗点", "套装改良", "套装升级", "改良预览", "升级预览", "任务列表",
            "可接任务", "已接任务", "角色信息", "好友", "队伍", "任务活动", "寄售邮箱",
            "快速社交", "师        徒", "帮派", "家        族", "查看帮派",
            "宠物坐骑", "门派技", "修炼技", "生活技", "快捷功能设置", "可选择功能",
            "宠物评分", "增加技能栏", "帮派状态", "成员管理", "放入",
            "查看", "人物称号", "宠物生活属性", "本次洗点消耗", "金钱,确认洗点吗？",
            "您还未改动点数！", "本次洗点免费！确认洗点吗？", "人物修真", "跟随队长", "我的师徒",
            "领取贡献", "徒孙列表", "师徒", "领取贡献", "师徒列表",
            "拜        师", "招收徒弟", "列表", "技能", "天赋", "宠物技能", "宠物天赋",
            "天赋说明", "申请人列表", "月薪", "邀        请", "已学技能",
            "孵化列表", "宠物预览", "宠物合成", "天赋名称", "所在地", "发布人", "等级",
            "完成", "失败", "增加天赋栏", "同盟帮派", "敌对帮派", "帮派名称", "*9", "级：",
            "*9    需要人物等级：", "*0", "级", "*9    需要宠物评分：", "*2", "切磋", "名称", "等级",
            "门派", "PK", "科目列表", "科目信息", "没有正在孵化的孵化蛋", "签订契约",
            "契约说明", "游戏菜单", "未完", "可接", "宠物法术", "宠物孵化", "地图寻路",
            "系统服务", "退出游戏", "请选择交还物品", "竞技积分", "活跃程度", "本届排名",
            "当前状态", "进入演武场", "离开演武场", "当前荣誉", "本日场次",
            "本日胜利", "本周场次", "本周胜利", "本届场次", "本届胜利", "历史场次",
            "历史胜利", "历史荣誉", "历史排名", "历史积分", "排名", "积分", "演武场信息",
            "英雄榜", "帮派排行", "规模总分", "申请加入", "状态效果", "系统公告",
            "人物实力", "钱币贸易商", "宠物进化", "无材料"
    };

    /**
     * Ten titles. Valid indices are 0 to 9, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String[] rankTitles = {
            "民", "武", "勇", "侠", "尉", "督",
            "将", "王", "仙", "神"
    };

    /**
     * Twenty-five names at indices 0 to 24: the weapon kinds come first, the (宠) entries sit at 20
     * to 22, and "其他" is last at 24.
     */
    public static String[] equipmentTypes = {
            "剑", "杖", "刀", "枪", "环", "幡",
            "法器", "弓", "头盔", "肩甲", "盔甲", "腰带",
            "裤子", "项链", "披风", "护腕", "手套", "鞋子",
            "戒指", "饰品", "武器(宠)", "甲(宠)", "链(宠)",
            "书籍", "其他"
    };

    public static String[] materialTypes = {"矿石", "布料", "元素"};

    /**
     * The same five names in the same order sit at factionNames[12] to [16], so index i here
     * matches factionNames[12 + i]; for example, i = 3 gives "灵兽系" in both. They are separate
     * arrays, so editing one leaves the other unchanged.
     */
    public static String[] raceSeries = {
            "人形系", "飞行系", "海洋系", "灵兽系", "鬼魂系"
    };

    /**
     * Entries 0 to 9 name the digit keys by their own index, 10 and 11 the star and pound keys,
     * and 12 the right soft key. Entries 13 to 15 are the literal text "NULL", not null
     * references.
     */
    public static final String[] keyLabels = {
            "0键", "1键", "2键", "3键", "4键", "5键", "6键", "7键",
            "8键", "9键", "*键", "#键", "右软", "NULL", "NULL", "NULL"
    };

    public static final String[] attributeLabels = {
            "名称：", "总分：", "评分：", "详细",
            "悟性", "成长率", "初始属性",
            "初始生命", "初始法力", "初始攻击", "初始防御",
            "初始法攻", "初始法防", "初始命中", "初始躲闪",
            "初始速度", "属性资质", "攻击资质", "防御资质",
            "法攻资质", "法防资质", "耐力资质", "敏捷资质",
            "名称", "属性值", "", "目前属性值",
            "等级：", "%", "魅力", "聪明",
            "灵巧", "力量", "耐力",
            "宠物名称", "剩余战斗场数", "终止孵化"
    };

    /**
     * Kept as text, so compare it with equals: an id built at run time is a different String
     * object, and == against this literal would be false even when the digits match.
     */
    public static String startMapId = "2030000";

    /**
     * Absolute paths that start at the archive root. Entries 0, 1, 3 and 5 end with a slash, and
     * entries 2 and 4 do not.
     */
    public static String[] resourcePaths = {
            "/res/",
            "/res/ui/",
            "/res/images/png",
            "/res/role/",
            "/res/refe.o",
            "/res/script/"
    };

    /**
     * The largest table, addressed only by index, so adding or removing one entry shifts every
     * later message. Many sentences are split across neighbouring entries, such as "确认要分解【"
     * followed by "】吗？", with a name or number joined in between. The "null" entries are
     * four-letter strings, not null references, so measuring or drawing them does not throw. text,
     * texts and detailTexts share this array.
     */
    public static String[] messages = {
            "portal.example",
            "星辰工坊",
            "该天赋已经满级，无法再升级！",
            "您周围没有玩家！",
            "阁下没有合适的野生宠物，要交还一只宝宝宠物吗？",
            "http://10.0.0.172:80",
            "*9名称：", "*9需求等级：", "*9耐久度：", "*9装备名称：",
            "凹槽：", "上一页", "下一页",
            "*9你确定要花费200仙晶将背包扩容到",
            "*0为贵重物品，确定要丢弃此物品吗？",
            "格吗？（背包上限45格）",
            "*9该背包的背包扩容已到达上限",
            "请您输入银两数量！",
            "*9你确定要花费200仙晶将仓库扩容到",
            "格吗？（库扩上限45格）",
            "*9你的仓库扩容已到达上限",
            "0键关闭窗口",
            "*9门派：", "*9配偶：", "*9称号：", "*9实力：",
            "*9家族：", "*9帮派：", "*9等级：", "*9人气：",
            "导航中", "你想送什么礼物给",
            "*9对不起，阁下还需要", "物品名称： ",
            "交易信息正在处理中，无法添加新物品或卸下物品",
            "银两：", "请求加你为好友，是否确定？",
            "普通", "优质", "精良", "卓越", "完美",
            "请求和你进行", "物品", "宠物",
            "*1[私]*0你对：*1", "*3说",
            "对不起，你还没有锁定交易物品", "确认要分解【",
            "】吗？", "技能等级不足", "体力不足", "活力不足",
            "请选择一个宝石。", "新宝石将替代原有效果，确认镶嵌吗？",
            "无法在战斗外使用！按任意键返回",
            "*9生命：*0", "*9法力：*0", "*9怒气：*0",
            "*9体力：*0", "*9活力：*0", "*9寿命：*0",
            "请选择合成材料！", "材料数量不足！",
            "取消合成...", "合成成功", "合成失败...",
            "背包已满，无法合成", "合成完毕",
            "第", "次", "共", "全部合成", "合成中...",
            "[开]", "[关]", "已到达目的点，自动寻路停止", "自动寻路已停止",
            "*9光标坐标", "*9人物坐标", "无法到达目标",
            "我", "说：", "对", "你", "大家", "您的钱不够，您当前的银两余额是：",
            "物品位置已满，无法添加新物品", "一次无法交易这么大的金额，单次交易最大金额为9千万金额。",
            "*9剩余次数：*3", "*9剩余时间：*3",
            "*9结束时间：*3", "分钟", "天", "你确定要退出游戏吗？",
            "选择离线挂机", "小时", "*9人物等级：*0", "邀请您加入队伍，确定接受邀请,返回拒绝邀请！",
            "邀请加入", "组队", "UI配色",
            "金属色", "览", "说明", "显示方案",
            "全部显示", "自动吃药", "聊天条数",
            "行", "声音", "聊天频道设置",
            "按键设置", "自定义UI配色", "全屏", "输入名字",
            "对不起，你的等级小于20级或银两少于200", "无法到达，请选择别处！",
            "等级", "熟练度", "银两", "修为",
            "帮派贡献度", "*9消耗体力", "*9消耗活力",
            "制造成功！", "获得  ",
            "没有祝福状态！", "不能使用离线挂机！",
            "您已经被允许加入队伍！,",
            "你已开启了队伍的自动加入功能！",
            "你已关闭了队伍的自动加入功能！",
            "*9等级：", "*9熟练度：", "*9银两：", "*9修为值：",
            "*9帮派贡献度：", "X", "不足，无法学习该技能！",
            "*9状态：", "待命", "出战", "*2虚弱",
            "成长", "雄", "雌", "head",
            "虚弱状态，不能出战！",
            "你确定要放弃", "寄售物品成功！_寄售商收取10000交易价格的寄售费用。_交易时间为24小时",
            "寄售失败", "请输入一个新的名字：",
            "输入的名称不能为空！", "取消自动跟随队长！",
            "启动自动跟随队长！", "是否确认解散队伍？",
            "是否确认离开队伍？", "你确定将    ",
            "你确定提升    ", "钻", "取回",
            "您现在操作的是自己！", "你确定要删除",
            "这位好友？", "你确定要将",
            "列入黑名单中", "剩余点数：",
            "消耗银两：", "你要取回哪只宠物？",
            "装备", "卸下", "改动点数：",
            "储备金不足，要使用背包内银两吗？",
            "您是否要跟随队长？", "品质筛选",
            "全部品质", "劣质品质", "凡品", "良品", "上品",
            "精品", "仙品", "(灰)", "(白)", "(绿)", "(蓝)", "(紫)", "(橙)",
            "输入名称不能为空,请重新输入：",
            "请您输入有效购买数量！",
            "你确定以", "的价格寄售",
            "请输入价格！", "寄售物品添加",
            "请输入数量", "暂无可购买的寄售物品！",
            "不能学习此技能，请查看学习条件！",
            "消耗法力：", "消耗生命：", "消耗怒气：",
            "请重新输入数值！", "你是否确定",
            "提取信件", "丢弃信件", "取出全部", "丢弃全部",
            "你确定丢弃", "你确定要", "提取", "邮箱中全部",
            "丢弃", "件物品", "人数", "解散",
            "名称", "*0    为    *4",
            "*0吗？", "请输入您要捐献的银两", "离线", "在线",
            "男", "女", "*0该位置可以装备", "头盔类",
            "肩甲类", "盔甲类", "腰带类", "裤子类",
            "项链类", "披风类", "护腕类", "手套类",
            "鞋子类", "戒指类", "饰品类", "武器类",
            "项圈类", "装备升级", "装备改良", "装备追加",
            "装备绑定", "装备解绑", "追加预览",
            "绑定预览", "解绑预览", "请先选择所要",
            "升级的", "改良的", "追加的",
            "绑定的", "解绑的", "装备已绑定，请重新选择装备",
            "请选择正确的", "改良", "追加", "安全锁",
            "解绑", "银两购买", "购买成功，请查看背包",
            "你确定花", "全屏", "请输入私聊玩家名字！",
            "无法发送空消息", "对不起，世界消息每分钟只可以发送一条消息",
            "解除您与*3", "*0的师徒关系", "需要收取*2",
            "*0的手续费及扣除人气值*2", "*0点，是否确定？", "*0点，同时3天内不能拜其他师傅，是否确定？",
            "离开您的师傅，", "您的手续费不足！",
            "要收你为徒，确定接受邀请，返回拒绝邀请！",
            "要拜您为师，确定接受，返回拒绝！",
            "要重新收您为徒，确定接受邀请，返回拒绝邀请！",
            "要重新拜您为师，确定接受，返回拒绝！",
            "*9您领取了徒弟贡献的*0  ", "  *9经验！", "无", "相当于",
            "经验球的经验", "个", "您确定要将帮主之位禅让于*3    ",
            "是否放弃该任务？", "请选择奖励物品", "    为新的队长吗？", "    开除出队伍？",
            "契约名称", "契约等级", "/", "契约说明",
            "契约宠物", "契约效果", "需要人物等级", "需要宠物评分",
            "您现在无可提取的经验球和修为值！", "该装备没有绑定！",
            "材料不足", "需要：", "级_", "申请时间：", "升级", "邀请您加入",
            "确定接受，返回拒绝！", "    想与本帮结盟，", "地图加载中...",
            "恭喜阁下学会", "技能提升一级", "此物品不能寄售！", "当前技能已满级",
            "您确定与", "建立", "同盟", "敌对", "关系", "对不起，你没有任何",
            "背叛帮派", "删除角色", "body", "whead", "wbody",
            "背包物品已满，是否取出临时背包内物品？", "是否继续自动寻路？确定继续，返回取消。", "你已经死亡，要原地复活吗？",
            "观看", "隐藏", "自动邀请", "拒组", "数目", "情况", "*9任务名：*0", "选择",
            "*9任务目标：", "*9完成情况：", "放弃任务", "接受任务", "任务奖励：", "经验",
            "贡献", "帮派贡献值", "你可以获得：", "你还能从以下物品中选择一个", "完成任务",
            "人气值", "任务名称", "地图名称", "右键取消", "送礼", "查看信件", "查看宠物", "更换宠物",
            "CMWAP", "CMNET", "联通", "查看装备", "更换装备", "改变追加", "查看材料", "更换材料",
            "分解", "已加锁", "未绑定", "解锁中", "您所使用的版本不正确，请下载最新版本。",
            "该物品已绑定，无法交易",
            "该物品已绑定，无法出售",
            "消耗体力/当前体力：", "消耗活力/当前活力：", "输入购买物品数量",
            "目标不在当前地图内！",
            "PK赛场上召唤勇者的号角已经吹响！你是否愿意加入？",
            "请输入帐号", "请输入密码",
            "请输入聊天信息", "输入要查找的玩家名",
            "请输入信息", "输入账号不能为空",
            "输入账号含非法字符",
            "输入密码不能为空",
            "输入密码含非法字符", "未入榜", "未",
            "已等待", "秒", "*9年第*0", "*9届*0",
            "确认终止孵化吗？", "喂食", "仙晶：",
            "玩家身上没有宠物", "没有宠物经验球",
            "您所交易的金额过大，请重新输入",
            "宠物交易栏中已放入宠物",
            "出征宠物无法交易",
            "绑定和解绑状态下的装备无法赠送",
            "切磋开关已关", "不可以选择对友PK!",
            "该门派未开放", "网络设置:",
            "该功能尚未开放",
            "是否关闭游戏，进入官网", "选择服务器",
            "创建人物", "创建", "昵称", "需要材料：",
            "所需物品", " 你确认让正在参战的宠物 ：  ",
            "经验", "你确定要出售", "售出价格", "价格",
            "祝福价格", "剩余银两", "仓库银两",
            "背包银两", "可取银两：", "可存银两：",
            "请输入银两数量", "队伍已满", "1行", "2行", "3行", "4行",
            "全屏", "全部显示", "不显名字", "不显角色",
            "删除角色后，所有信息无法恢复，你确定删除当前角色？", "战斗名字显示",
            "显示设置", "物攻+", "物防+",
            "法攻+", "法防+", "HP+", "速度+",
            "经验+", "宠物经验+", "银两+",
            "修为+", "宠物寄售", "游戏帮助", "制作成功",
            "null", "null", "null", "null", "null", "一等品质", "二等品质",
            "三等品质", "四等品质", "五等品质",
            "六等品质", "评分筛选", "全部", "0-500分",
            "500分以上", "1000分以上", "3000分以上", "6000分以上",
            "出战状态下无法寄售", "请输入搜索范围", "战斗外使用", "战斗内使用", "战斗内外均可用",
            "描述：", "材料物品", "任务物品", "未鉴定", "已鉴定", "储备金：", "距离太远！",
            "周围没有可邀请的玩家！", "储备金", "荣誉", "不限等级",
            "品质：", "耐久：", "购买成功，请查看宠物背包！", "关闭", "打开", "显示：",
            "没有人物经验球", "对不起，你的银两不够！", "技能需求等级", "鉴定费用",
            "仓库第", "次扩容需要", "个仙晶可扩容到 ", "格，你确定扩容吗？",
            "次扩容背包需要", "仙晶，可扩容到", "仙晶才能扩充背包",
            "*9当前经验球已使用     ", "该科目已学满，不能再学!",
            "该科目已学满，没有相应信息可以查看!",
            "我已经不能传授你更高等级的技能了", "所需等级", "所需门派", "不限",
            "消耗修为", "帮派贡献", "门派贡献", "技能描述",
            "技能等级", "消耗MP", "消耗HP", "消耗SP",
            "法术效果", "技能熟练度", "元", "请放入寄售物品！",
            "寄售材料", "添加材料", "寄售材料列表",
            "材料名称", "暂无可购买的宠物", "购买宠物", "请选择参考宠物",
            "搜索属性必须大于1%", "请放入寄售的宠物", "恭喜升级", "分", "剩余",
            "回合", "确定要遗忘这个天赋吗？", "请先选择宠物！", "请选择宠物！",
            "请选择物品！", "确认增加技能栏？", "确认增加天赋栏？", "该装备已是极品",
            "该物品处于解绑状态",
            "选择您要购买的宠物类别", "其它",
            "选择您要购买的材料类别",
            "是否确认合成",
            "请先把宠物放入合成栏中",
            "主宠等级至少需要20级！",
            "此宠物已放入副宠栏中",
            "此宠物已放入主宠栏中",
            "该宠物为出征状态，是否确定出售？",
            "宠物类型：", "宠物评分：", "成长率：",
            "选择目标类型不正确，请重新选择目标", "逃跑成功!", "逃跑失败!",
            "你使用", " *9[5]键恢复", "等级高于5级的宠物无法出战！", "宝宝",
            "你没有新信件！", "宠物搜索", "比武对战表", "自动攻击设置", "无变化", "(评分",
            "系统设置", "帮派建筑", "非法字符,请重新输入", "对方组队，确认要申请切磋吗？",
            " 确定终止当前宠物学习 ？",
            "可用技能栏：", "可用天赋栏：", "学习技能",
            "您当前没有宠物！", "对方组队，确认要PK吗？", "您的宠物 ", " 升级到 ",
            "已寄售宠物列表", "  售价:", "没有搜索到符合宠物", "所需技能",
            "进入演武场后，将自动寻找合适的玩家与您对战，是否继续？", "等待对方迎战！", "失败......", "胜利！", "损失", 
            "演武场战斗", "点竞技积分！", "请输入完整的信息", "输入的密码不一致", 
            "输入的超级密码不一致", "请输入正确的格式", "修改密码", "账号注册", "注册", 
            "物品无法丢弃。", "该物品无法存入仓库。", "*0为贵重物品，是否要放入交易栏？", "该物品无法交易。", "队长才能使用自动寻路！",
            "该物品无法赠送！", "*0为贵重品，确定要赠送吗？", "当前每日任务次数：", "轮", "本地图不可以进行队伍操作！", "*9特效：*4",
            "*9附加属性：*4", "*9您可以*3寄售*9自己的银两，与其他玩家*3兑换*9仙晶。_*9兑换以100仙晶为1单位，称为1单。如果3小时内无人购买，则您寄售的银两会自动退回背包。", 
            "*9您可以*3寄售*9自己的仙晶，与其他玩家*3兑换*9银两。_*9兑换以100仙晶为1单位，称为1单。如果3小时内无人购买，则您寄售的仙晶会自动退回背包。", 
            "输入您要", "寄售", "兑换", "的银两", "的仙晶", "请输入正确", "你确定将该笔寄售下架？", "寄售单列表", "您确定兑换此单吗？", "仙晶", "考虑到阁下的财产安全，最多只能寄售", "单", 
            "您充值的角色：", "充值类型", "买入", "卖出", "单价", "删除人物", "登入", "融合", "预览", "目标不存在！", "null", "null", "进化效果", "暂无", "请选择一个进化天赋！", 
            "确认用该天赋取代原有天赋吗？", "*9你有以下徒弟贡献没领取_*9升级经验贡献：_*0", "*0如果您有一位徒弟，那么您可以获得他的经验值分享", "*0您还没有出师徒弟", 
            "绑定物品无法交易", "该物品已绑定，无法赠送", "绑定物品无法出售", "此物品已加锁,无法寄售", "此物品已绑定,无法寄售"
    };

    /**
     * The elemental attacks at 12 to 16 and the resistances at 17 to 21 use the same element
     * order, so a resistance sits 5 after its attack; for example, "火攻" is at 15 and "火抗" at 20.
     * Entries 29 to 33 are five single-character element names. levelLabels is this same array.
     */
    public static String[] petAttributeLabels = {
            "*9名称：*0", "*9等级：*0", "*9经验：*0",
            "*9性别：*0", "*9种族：*0", "*9寿命：*0",
            "*9性格：*0", "力量：", "防御：",
            "体力：", "智力：", "敏捷：",
            "*9风攻：*0", "*9雷攻：*0", "*9水攻：*0",
            "*9火攻：*0", "*9土攻：*0", "*9风抗：*0",
            "*9雷抗：*0", "*9水抗：*0", "*9火抗：*0",
            "*9土抗：*0", "*9耐力资质：*0", "*9敏捷资质：*0",
            "*9成长率：*0", "*9悟性：*0", "*9根骨：*0",
            "*9体力：*0", "*9活力：*0", "金",
            "木", "水", "火", "土",
            "/小时", "*9饱食度：*0"
    };

    public static String[] combatStatLabels = {
            "攻击：", "法攻：", "防御：", "法防：",
            "命中：", "躲闪：", "速度：", "生命：",
            "法力：", "生命", "法力", "怒气:", "消耗"
    };

    /**
     * Same stat order as combatStatLabels 0 to 8, so index i pairs with index i there; for
     * example, 6 is speed in both.
     */
    public static String[] resistanceLabels = {
            "*9攻击资质：", "*9法攻资质：", "*9防御资质：",
            "*9法防资质：", "*9命中资质：", "*9躲闪资质：",
            "*9速度资质：", "*9生命资质：", "*9法力资质："
    };

    /**
     * Indices 12 to 16 repeat raceSeries, and 17 and 19 hold the two gender words with other names
     * between and after them. Lookups depend on these fixed positions.
     */
    public static String[] factionNames = {
            "人族", "妖族", "海族", "羽族", "无双城", "影舞门",
            "碧云宫", "蜀山派", "昆仑派", "蓬莱派", "星魂殿",
            "天玄宗", "人形系", "飞行系", "海洋系", "灵兽系",
            "鬼魂系", "男", "野猪", "女", "恐兽", "灵狐"
    };

    /**
     * Three runs: 0 to 9 are shortcut and word labels, 10 to 19 are numbered colour names, and 20
     * to 25 are bracketed channel tags. Colour entry 10 + n lines up with colorPalette[n]; for
     * example, "0[纯白]" sits beside 0xFFFFFF and "2[深红]" beside 0xFF0000.
     */
    public static String[] emoteLabels = {
            " 1 世", " 2 私", " 3 公", " 4 帮 ", " 5 队", " 6 友", " 9 设", "0 图",
            "* 色", "常语", "0[纯白]", "1[黑色]", "2[深红]", "3[草绿]", "4[天蓝]",
            "5[橙色]", "6[黄色]", "7[紫色]", "8[深蓝]", "9[淡黄]", "[世]", "[私]",
            "[公]", "[帮]", "[队]", "[好]"
    };

    /**
     * Entries 0 to 3 are four names. Entries 4 and 5 are the two halves of one sentence, with a
     * gap between them for a name.
     */
    public static String[] introLines = {
            "侠隐村长", "磐石谷主", "无忧领主", "踏云城主",
            "欢迎您进入天问的世界，请速与", "对话领取新手锦囊。"
    };

    public static short spriteScale = 4;

    /**
     * Indexed by digit key. Each entry starts with its own digit, followed by that key's letters
     * in upper/lower pairs, so entry 2 has 7 characters, entries 7 and 9 have 9, and entries 0 and
     * 1 hold only the digit.
     */
    public static final String[] keypadLetters = {
            "0", "1", "2AaBbCc", "3DdEeFf", "4GgHhIi",
            "5JjKkLl", "6MmNnOo", "7PpQqRrSs",
            "8TtUuVv", "9WwXxYyZz"
    };

    /**
     * Eleven 24-bit RGB values with no alpha byte, the form Graphics.setColor(int) takes. Index 10
     * has no matching colour name in emoteLabels. colors is this same array; final fixes only the
     * reference, not the elements.
     */
    public static final int[] colorPalette = {
            0xFFFFFF, 0x676767, 0xFF0000, 0x00FF00, 0x00FFFC,
            0xFF7108, 0xFFFF00, 0xFF00C0, 0x003CFF, 0xFCFFB4, 0xA8A8A8
    };

    /**
     * The size fields are bytes with a range of -128 to 127. Arithmetic on them runs in int, and
     * storing a larger result back through a cast wraps it; for example, (byte) 200 is -56.
     */
    public static byte cellWidth = 8;
    public static byte cellHeight = 8;
    public static byte iconWidth = 6;
    public static byte iconHeight = 7;
    public static byte tileWidth = 6;
    public static byte tileHeight = 6;

    /**
     * Forty-six codes: 42, 35 and 48 to 57 equal MIDP's Canvas.KEY_STAR, KEY_POUND and KEY_NUM0 to
     * KEY_NUM9. The values 49 to 57 occur twice, at indices 10 to 18 and again at 19 to 27, so a
     * scan from the start stops at the first copy. keys is this same array.
     */
    public static final short[] keyCodes = {
            -7, -6, -3, -4, -1, -2, -5, 42, 35, 48,
            49, 50, 51, 52, 53, 54, 55, 56, 57, 49,
            50, 51, 52, 53, 54, 55, 56, 57, 58, 59,
            60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
            70, 71, 72, 73, 74, -8
    };

    /**
     * Six schemes of ten colours each, so valid access is colorSchemes[0..5][0..9]. themes is the
     * same array, and its rows stay writable.
     */
    public static final int[][] colorSchemes = {
            {0x092C3F, 0xB2FFFF, 0x1F9EAC, 0x1DC68F, 0x3493B2, 0x45B7DC, 0x2E7B95,
                    0x91E2EC, 0xACEEF7, 0x86D8E3},
            {0x69554C, 0xF8EAA3, 0xA89A53, 0x554700, 0x9E9460, 0xFFEB74,
                    0xBF8E66, 0x9F9550, 0xFFFFFF, 0xFFF36D},
            {0x504A60, 0xCFCACA, 0x947291, 0x423944, 0x524968, 0xB5A7A6,
                    0xA2789E, 0x504F6A, 0xF6F8F8, 0xE292D5},
            {0x5A4D31, 0xFBE997, 0x63230A, 0x020304, 0x796136, 0xFBE997,
                    0xCFAC5A, 0x185687, 0x4CAAD6, 0x5AC5F7},
            {0x333834, 0x9DAD73, 0x5D4F29, 0x33321E, 0x454A3C, 0xA8B791,
                    0xA2B38A, 0x77855E, 0xE4E9DB, 0xEFF4E7},
            {0x591716, 0xE26E3B, 0x964622, 0x6B321E, 0x3A1211, 0xE26E3B,
                    0xC14F4D, 0xC14F4D, 0xEEEEEE, 0xE57B78}
    };

    /**
     * Start values of the shared colour fields. The first four equal the first four entries of
     * colorSchemes[0]; the other six appear in no scheme row.
     */
    public static int borderColor = 0x092C3F;
    public static int highlightColor = 0xB2FFFF;
    public static int shadowColor = 0x1F9EAC;
    public static int panelColor = 0x1DC68F;
    public static int buttonColor = 0x4783A2;
    public static int textColor = 0x579EC2;
    public static int selectColor = 0x396D88;
    public static int titleColor = 0x54B4CB;
    public static int warnColor = 0xA0F2F5;
    public static int dimColor = 0x4CA1B6;

    /**
     * Shared cursors that start at 0. Nothing here bounds them, so each reader must check them
     * against the table it indexes.
     */
    public static int selectedIndex = 0;
    public static int pageIndex = 0;
    public static int fontHeight = 107;

    /**
     * Built during static initialization, so the first use of this class calls Font.getFont and
     * needs the MIDP runtime.
     */
    public static final Font defaultFont =
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Each of the four position tables holds two rows of ten shorts, so an index above 9 throws.
     * The tables are non-final, and replacing a row affects every reader.
     */
    public static short[][] menuSlotPositions =
            {{127, 98, 156, 68, 38, 109, 80, 138, 50, 20},
                    {150, 163, 137, 176, 189, 129, 142, 116, 155, 168}};

    public static short[][] slotPositions =
            {{97, 135, 59, 173, 211, 71, 109, 33, 147, 185},
                    {257, 239, 274, 222, 205, 220, 202, 237, 185, 168}};

    public static short[][] panelPositions =
            {{73, 101, 45, 128, 155, 48, 76, 20, 103, 130},
                    {100, 90, 110, 80, 70, 74, 64, 84, 54, 44}};

    public static short[][] iconPositions =
            {{92, 130, 54, 168, 206, 68, 106, 30, 144, 182},
                    {131, 116, 146, 101, 86, 95, 80, 110, 65, 50}};

    public static int panelWidth = 100;
    public static int panelHeight = 100;

    /**
     * On text at 0 and off text at 1, so the message for the flag is autoInviteMessages[autoInvite
     * ? 0 : 1]. refuseGroupMessages uses the same order.
     */
    public static final String[] autoInviteMessages = {
            "您已开启了队伍的自动邀请功能",
            "您已关闭了队伍的自动邀请功能"
    };

    public static final String[] refuseGroupMessages = {
            "您已开启了队伍的拒组功能",
            "您已关闭了队伍的拒组功能"
    };

    /** While set, a team leader invites nearby players on its own (autoInviteMessages[0]). */
    public static boolean autoInvite = false;
    /** While set, the player joins teams on its own (messages[130], messages[131]). */
    public static boolean autoJoin = false;
    /** While set, team join requests are turned away (refuseGroupMessages[0]). */
    public static boolean refuseGroup = false;
    /** Cleared with the rest of the team data. */
    public static boolean teamListOpen = false;

    /**
     * Text rows of the filter screen (71): the default rows, whose last entry is also its footer,
     * and the rows of the material (2835) and pet (2832) purchase filters. Placeholders.
     */
    public static String[] defaultLines = {"说明", "提示"};
    public static String[] firstAltLines = {"说明"};
    public static String[] secondAltLines = {"说明"};

    /**
     * volatile makes one thread's write visible to later reads on other threads without a lock,
     * but a read followed by a write is still two separate steps. pendingCount and the plain
     * fields below carry no such cross-thread guarantee.
     */
    public static volatile boolean initialized = false;
    public static volatile boolean busy = false;
    public static int pendingCount = 0;
    public static boolean debugMode = false;
    public static byte maxDisplayRows = 6;

    /**
     * Nine full titles at 0 to 8 are followed by short forms, so title i has its short form at i +
     * 9; for example, 5 "堂主" pairs with 14 "*堂", and 8 "见习帮众" with 17 "*习". ranks is the same
     * array.
     */
    public static final String[] sectRoleTitles = {
            "帮主", "帮主夫人", "副帮主", "副帮主夫人", "护法", "堂主",
            "帮派精英", "普通帮众", "见习帮众", "*主", "", "*副", "", "*护",
            "*堂", "*精", "*众", "*习"
    };

    /**
     * Entries 0 to 18 are field labels wrapped in *9 … *0, and entries 19 onward are plain action
     * labels. menuCommands is the same array.
     */
    public static final String[] guildFieldLabels = {
            "*9帮派名称：*0", "*9帮派创始人：*0", "*9现任帮主：*0",
            "*9帮派成员数：*0", "*9帮派等级：*0", "*9帮派资金：*0",
            "*9帮派安定度：*0", "*9帮派人气度：*0", "*9帮派繁荣度：*0",
            "*9敌对帮派名称：*0", "*9同盟帮派名称：*0", "*9掌握区域：*0",
            "*9帮派编号：*0", "*9敌对帮派编号：*0", "*9入帮时间：*0",
            "*9帮派职务：*0", "*9帮派成就：*0", "*9帮派贡献：*0", "*9离线/在线：*0",
            "招收成员", "成员管理", "申  请  人", "帮派解散", "帮派宗旨",
            "帮派告示", "帮派大事", "帮派捐献", "成员一览", "工资查看",
            "脱离帮派", "帮主禅让", "帮派管理", "帮派公告",
            "帮派关系", "设置同盟", "设置敌对", "解除同盟", "解除敌对"
    };

    public static int referenceWidth = 320;

    /*
     * Other names the callers use for the tables above: each is the same array.
     */
    public static String[] labels = actionLabels;
    /**
     * These aliases must stay below their sources: static initializers run in textual order, so
     * placed above, they would copy null. Each alias is bound once, so if actionLabels is later
     * given a new array, labels, commands, menuTexts and words keep the old one.
     */
    public static String[] commands = actionLabels;
    public static String[] menuTexts = actionLabels;
    public static String[] words = actionLabels;
    public static String[] menuLabels = moduleLabels;
    public static String[] phrases = moduleLabels;
    public static String[] text = messages;
    public static String[] texts = messages;
    public static String[] detailTexts = messages;
    public static String[] levelLabels = petAttributeLabels;
    /**
     * Both these aliases and their sources are final, so they always name the same array. Only
     * element edits are possible, and they show through both names.
     */
    public static final int[] colors = colorPalette;
    public static final short[] keys = keyCodes;
    public static final int[][] themes = colorSchemes;
    public static final String[] ranks = sectRoleTitles;
    public static final String[] menuCommands = guildFieldLabels;
    /**
     * maxDisplayRows is not final, so this is no compile-time constant: it takes the value 6 at
     * class initialization and keeps it whatever maxDisplayRows becomes later.
     */
    public static final byte pageSize = maxDisplayRows;
}
