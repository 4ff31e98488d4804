/*
 * REST endpoints under /him that wrap HimService results in an R envelope. Each handler builds a
 * success R, adds a data child holding its items and returns the root. Any exception from a
 * handler becomes an R error with code 500 and the exception's message, which the tests read back
 * as msg.
 */
package cn.caldaza.him.controller;

import cn.caldaza.him.model.R;
import cn.caldaza.him.service.HimService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 初始化、群成员及上传的请求, 交给HimService处理
 */
@RestController
@RequestMapping("/him")
public class HimController {
    @Resource
    private HimService himService;

    @GetMapping("/init")
    public R init(String userId) {
        // mine, friend and group are each looked up with the same userId. It is an unannotated
        // query parameter, so it is null when absent.
        return R.success().createChild("data")
                .addItem("mine", himService.findMine(userId))
                .addItem("friend", himService.findFriends(userId))
                .addItem("group", himService.findGroups(userId))
                .getRoot();
    }

    @GetMapping("/members")
    public R members(String id) {
        // Only the group's member list is answered, not its id or name.
        return R.success().createChild("data").addItem("list", himService.findGroupById(id).getList()).getRoot();
    }

    @PostMapping("/uploadImage")
    public R uploadImage(MultipartFile file) throws Exception {
        return R.success().createChild("data").addItem("src", himService.uploadImage(file)).getRoot();
    }

    @PostMapping("/uploadFile")
    public R uploadFile(MultipartFile file) throws Exception {
        // name echoes the client's original file name, while src is whatever address the service
        // answers.
        return R.success().createChild("data")
                .addItem("src", himService.uploadFile(file))
                .addItem("name", file.getOriginalFilename())
                .getRoot();
    }

    @ExceptionHandler(Exception.class)
    public R error(Exception e) {
        // Applies only to exceptions thrown by this controller's handlers.
        return R.error(500, e.getMessage());
    }
}
